/*
 * Runs the sign-in screen as a page machine over Action.Page ordinals. The pages are the chooser,
 * an account login that lists saved accounts from the local database, and one shared form used for
 * register, password reset and real-name verification. On create it tries an automatic login with
 * the cached account when the helper allows it. Channel buttons, the login button and
 * saved-account taps each build an OrderInfo for EglsPlatformHelper.handleLogin, and form buttons
 * call its register, reset and verify requests. handleResultFromPlatform routes each result by
 * request action, chaining a captcha send after a verify step and an account login after
 * registration.
 */
package com.norlavex.platform.account;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norlavex.platform.R;
import com.norlavex.platform.adapter.AccountListAdapter;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.platform.database.DatabaseManager;
import com.norlavex.platform.model.OrderInfo;
import com.norlavex.support.base.Action;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

import java.util.ArrayList;

/**
 * 登入頁: 自動登入, 登入方式選擇, 帳號登入(含已存帳號), 註冊, 重設密碼, 實名認證.
 */
public class EglsSignInActivity extends EglsBaseActivity implements View.OnClickListener {

	/**
	 * Each id gets this activity as its click listener in initViews; an id missing from this list
	 * stays inert.
	 */
	private static final int[] BUTTONS = {R.id.btn_signin_close, R.id.btn_signin_guest, R.id.btn_signin_account,
			R.id.btn_signin_google, R.id.btn_signin_facebook, R.id.btn_signin_wechat, R.id.btn_signin_qq,
			R.id.btn_signin_cr, R.id.btn_signin_rules, R.id.btn_signin_login, R.id.btn_signin_register,
			R.id.btn_signin_forget, R.id.btn_signin_verify, R.id.btn_signin_send, R.id.btn_signin_submit};
	// 選擇頁按鈕對應的帳號類型 0, 2..6 (1 為帳號頁)
	private static final int[] CHANNELS = {R.id.btn_signin_guest, 0, R.id.btn_signin_google, R.id.btn_signin_facebook,
			R.id.btn_signin_wechat, R.id.btn_signin_qq, R.id.btn_signin_cr};

	/**
	 * Ordinal of the shown Action.Page; it starts at SIGN_IN_CHOOSER and selects both the visible
	 * layout and which request send and submit issue.
	 */
	private int page;
	/**
	 * When set, changeUI refills the user field with the decoded account of helper.getAccount()
	 * and clears the password field, as long as that account exists.
	 */
	private boolean passwordChanged = false;
	private ListView lvAccounts;
	private EditText etUser, etPassword, etIdentity, etSecret, etCaptcha;

	private final EglsPlatformHelper helper = EglsPlatformHelper.getInstance();

	public void setPasswordChanged(boolean passwordChanged) {
		this.passwordChanged = passwordChanged;
	}

	/**
	 * Public so that code outside this class can switch pages; every switch reruns changeUI.
	 */
	public void setPage(int page) {
		this.page = page;
		changeUI(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Auto login with the cached account happens only while the helper allows it; eglsSwitch
		// turns that off before reopening this screen, so the chooser is shown instead.
		OrderInfo cached = helper.getCachedAccount();
		// 不要求重新登入渠道: 用已存的渠道登入狀態
		if (cached != null && helper.isAutoLoginAllowed()) {
			helper.handleLogin(this, false, false, cached);
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the flag lets EglsPlatform.eglsLogin open this screen again, since it returns
		// early while a login is marked in progress.
		helper.setLoginInProgress(false);
		super.onDestroy();
	}

	@Override
	protected void initData() {
		page = Action.Page.SIGN_IN_CHOOSER.ordinal();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.egls_agp_signin_layout);
		for (int id : BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}
		etUser = findViewById(R.id.et_signin_user);
		etPassword = findViewById(R.id.et_signin_password);
		etIdentity = findViewById(R.id.et_signin_identity);
		etSecret = findViewById(R.id.et_signin_secret);
		etCaptcha = findViewById(R.id.et_signin_captcha);
		lvAccounts = findViewById(R.id.lv_signin_accounts);
		// A tap logs in with the OrderInfo that loadAccounts built for that row. A long press
		// deletes the row by its egls_account value and reloads the list, returning true so the
		// press is consumed.
		lvAccounts.setOnItemClickListener((parent, view, position, id) ->
				helper.handleLogin(this, false, false, (OrderInfo) parent.getItemAtPosition(position)));
		lvAccounts.setOnItemLongClickListener((parent, view, position, id) -> {
			DatabaseManager db = new DatabaseManager(this);
			db.deletePlayer("egls_account", ((OrderInfo) parent.getItemAtPosition(position)).getEglsAccount());
			db.close();
			loadAccounts();
			return true;
		});
		loadAccounts();
	}

	/**
	 * Each stored row becomes an account-type "1" OrderInfo with its user name, password and
	 * egls_account. Cursor and database are closed before the adapter is replaced, so an empty
	 * table yields an empty list.
	 */
	private void loadAccounts() {
		ArrayList<OrderInfo> accounts = new ArrayList<>();
		DatabaseManager db = new DatabaseManager(this);
		Cursor cursor = db.queryLocalPlayers();
		while (cursor.moveToNext()) {
			OrderInfo info = new OrderInfo();
			info.setAccountType("1");
			info.setUserAccount(cursor.getString(cursor.getColumnIndex("user_account")), false);
			info.setUserPassword(cursor.getString(cursor.getColumnIndex("user_password")), false);
			info.setEglsAccount(cursor.getString(cursor.getColumnIndex("egls_account")));
			accounts.add(info);
		}
		cursor.close();
		db.close();
		lvAccounts.setAdapter(new AccountListAdapter(this, accounts));
	}

	@Override
	protected void changeUI(View view) {
		// Register, reset and verify share one form: reset hides the secret field, and verify
		// hides the captcha field and send button and relabels the two fields as name and ID
		// number.
		boolean register = page == Action.Page.SIGN_IN_REGISTER.ordinal();
		boolean reset = page == Action.Page.SIGN_IN_RESET.ordinal();
		boolean verify = page == Action.Page.SIGN_IN_VERIFY.ordinal();
		show(R.id.ll_signin_chooser, page == Action.Page.SIGN_IN_CHOOSER.ordinal());
		show(R.id.ll_signin_egls, page == Action.Page.SIGN_IN_EGLS.ordinal());
		show(R.id.ll_signin_form, register || reset || verify);
		show(R.id.et_signin_secret, !reset);
		show(R.id.et_signin_captcha, !verify);
		show(R.id.btn_signin_send, !verify);
		// The real-name verify button appears only once a cached account exists.
		show(R.id.btn_signin_verify, helper.getCachedAccount() != null);
		etIdentity.setHint(verify ? R.string.egls_agp_acc_hint_name : R.string.egls_agp_acc_hint_identity);
		etSecret.setHint(verify ? R.string.egls_agp_acc_hint_id_number : R.string.egls_agp_acc_hint_password);
		if (passwordChanged && helper.getAccount() != null) {
			etUser.setText(AppUtil.deCode(helper.getAccount().getUserAccount()));
			etPassword.setText("");
		}
	}

	/**
	 * For guest and channel logins user is null, so only the account type is set.
	 */
	private void login(String accountType, String user, String password) {
		OrderInfo info = new OrderInfo();
		info.setAccountType(accountType);
		if (user != null) {
			info.setUserAccount(user, true);
			info.setUserPassword(password, true);
		}
		helper.handleLogin(this, false, false, info);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		String identity = text(etIdentity);
		// The index in CHANNELS is the account type sent, so guest gives "0" and the fourth entry
		// gives "3"; index 1 holds 0 in place of a button because the account login has its own
		// page.
		for (int i = 0; i < CHANNELS.length; i++) {
			if (id == CHANNELS[i]) {
				login(i + "", null, null);
				return;
			}
		}
		if (id == R.id.btn_signin_close) {
			onPressCross(false);
		} else if (id == R.id.btn_signin_account) {
			setPage(Action.Page.SIGN_IN_EGLS.ordinal());
		} else if (id == R.id.btn_signin_rules) {
			startActivity(new Intent(this, EglsCheckRulesActivity.class));
		} else if (id == R.id.btn_signin_login) {
			// Empty input, including input of only spaces since text() trims, shows a prompt and
			// sends nothing.
			if (FormatUtil.isEmpty(text(etUser)) || FormatUtil.isEmpty(text(etPassword))) {
				LogUtil.toast(this, getString(R.string.egls_agp_acc_tip_input));
			} else {
				login("1", text(etUser), text(etPassword));
			}
		} else if (id == R.id.btn_signin_register) {
			setPage(Action.Page.SIGN_IN_REGISTER.ordinal());
		} else if (id == R.id.btn_signin_forget) {
			setPage(Action.Page.SIGN_IN_RESET.ordinal());
		} else if (id == R.id.btn_signin_verify) {
			setPage(Action.Page.SIGN_IN_VERIFY.ordinal());
		} else if (id == R.id.btn_signin_send) {
			// Progress shows until handleResultFromPlatform hides it. Reset sends the captcha
			// directly with purpose "reset"; for registration an email identity first gets a mail
			// verify request and any other identity a mobile one.
			showProgress();
			if (page == Action.Page.SIGN_IN_RESET.ordinal()) {
				helper.requestCaptchaSend(identity, "reset", "");
			} else if (FormatUtil.isEmail(identity)) {
				helper.requestMailVerifyForRegister(identity);
			} else {
				helper.requestMobileVerifyForRegister(identity);
			}
		} else if (id == R.id.btn_signin_submit) {
			showProgress();
			// On the verify page the identity field holds the real name and the secret field the
			// ID number; the register pages send identity, password and captcha, choosing mail or
			// mobile by the email check.
			if (page == Action.Page.SIGN_IN_RESET.ordinal()) {
				helper.requestPasswordReset(identity, text(etCaptcha));
			} else if (page == Action.Page.SIGN_IN_VERIFY.ordinal()) {
				helper.requestIdentityCardVerify(identity, text(etSecret));
			} else if (FormatUtil.isEmail(identity)) {
				helper.requestMailRegister(identity, text(etSecret), text(etCaptcha));
			} else {
				helper.requestMobileRegister(identity, text(etSecret), text(etCaptcha));
			}
		}
	}

	@Override
	protected void onPressCross(boolean isSystem) {
		// From any page but the chooser, back or cross returns to the chooser; only the chooser
		// finishes.
		if (page == Action.Page.SIGN_IN_CHOOSER.ordinal()) {
			finish();
		} else {
			setPage(Action.Page.SIGN_IN_CHOOSER.ordinal());
		}
	}

	@Override
	protected void handleResultFromPlatform(int state, int requestAction, int responseAction, String message) {
		hideProgress();
		// State 0 or 2 never counts as success, whatever the response.
		boolean success = state != 0 && state != 2 && responseAction == Action.Response.SUCCESS.ordinal();
		// A successful account query completes the login and closes the screen; a failed one
		// leaves it open.
		if (requestAction == Action.Request.QUERY_ACCOUNT.ordinal()) {
			if (success) {
				helper.setLoginInProgress(false);
				finish();
			}
		} else if (requestAction == Action.Request.LOGIN.ordinal()
				&& responseAction == Action.Response.AUTHENTICATION_FAIL.ordinal()) {
			// A failed authentication on an account login shows the server message and reopens the
			// account login page for another try.
			LogUtil.toast(this, message);
			setPage(Action.Page.SIGN_IN_EGLS.ordinal());
		} else if (requestAction < Action.Request.REAL_NAME_AUTHENTICATION.ordinal()) {
			// 其他登入結果已由 EglsPlatformHelper 提示
			helper.setLoginInProgress(false);
		} else if (success && (requestAction == Action.Request.MOBILE_VERIFY_FOR_REGISTER.ordinal()
				|| requestAction == Action.Request.MAIL_VERIFY_FOR_REGISTER.ordinal())) {
			// Branches from here on are reached only for requests ordered at or after
			// REAL_NAME_AUTHENTICATION in Action.Request, because earlier ones are treated as
			// login results above. After a successful verify step, the captcha is requested for
			// the same identity with purpose "register".
			showProgress();
			helper.requestCaptchaSend(text(etIdentity), "register", "");
		} else if (success && (requestAction == Action.Request.MOBILE_REGISTER.ordinal()
				|| requestAction == Action.Request.MAIL_REGISTER.ordinal())) {
			// A successful registration logs straight in as account type "1" with the identity and
			// password still in the form.
			login("1", text(etIdentity), text(etSecret));
		} else if (success && requestAction == Action.Request.REAL_NAME_AUTHENTICATION.ordinal()) {
			// 接著 EglsPlatformHelper 查詢帳號
			showProgress();
		} else {
			// All remaining results, failures included, appear as a toast; a successful password
			// reset also moves to the account login page.
			LogUtil.toast(this, message);
			if (success && requestAction == Action.Request.PASSWORD_RESET.ordinal()) {
				setPage(Action.Page.SIGN_IN_EGLS.ordinal());
			}
		}
	}
}
