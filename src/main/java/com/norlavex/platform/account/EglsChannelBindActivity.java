/*
 * Drives the bind screen as a small page machine: page holds an Action.Page ordinal, and setPage
 * stores it and runs changeUI, which shows either the chooser or the form with fields fitted to
 * that page. A channel button starts a channel login through EglsPlatformHelper. Send and submit
 * pick a verify, captcha, bind, rebind or password request from the current page and from whether
 * the identity parses as an email. Results return through handleResultFromPlatform, which chains a
 * captcha send after a successful verify step and closes the screen on other successes. Back and
 * close step back to the chooser before finishing.
 */
package com.norlavex.platform.account;

import android.view.View;
import android.widget.EditText;

import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.platform.model.OrderInfo;
import com.norlavex.support.base.Action;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

/**
 * 綁定頁: 遊客帳號綁定第三方帳號, 綁定/換綁手機或郵箱, 修改密碼.
 */
public class EglsChannelBindActivity extends EglsBaseActivity implements View.OnClickListener {

	/**
	 * Every id here gets this activity as its click listener in initViews, so a button left out of
	 * this list does nothing when tapped.
	 */
	private static final int[] BUTTONS = {R.id.btn_bind_close, R.id.btn_bind_google, R.id.btn_bind_facebook,
			R.id.btn_bind_wechat, R.id.btn_bind_qq, R.id.btn_bind_cr, R.id.btn_bind_account, R.id.btn_bind_rebind,
			R.id.btn_bind_password, R.id.btn_bind_send, R.id.btn_bind_submit};
	// 按鈕對應的帳號類型 2..6
	private static final int[] CHANNELS = {R.id.btn_bind_google, R.id.btn_bind_facebook, R.id.btn_bind_wechat,
			R.id.btn_bind_qq, R.id.btn_bind_cr};

	/**
	 * Ordinal of the Action.Page being shown; it starts at BIND_CHOOSER and decides both the
	 * layout in changeUI and which request send and submit issue.
	 */
	private int page;
	private EditText etIdentity, etSecret, etCaptcha;

	private final EglsPlatformHelper helper = EglsPlatformHelper.getInstance();

	@Override
	protected void initData() {
		page = Action.Page.BIND_CHOOSER.ordinal();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.egls_agp_bind_layout);
		for (int id : BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}
		etIdentity = findViewById(R.id.et_bind_identity);
		etSecret = findViewById(R.id.et_bind_secret);
		etCaptcha = findViewById(R.id.et_bind_captcha);
	}

	/**
	 * Routes every page switch through changeUI so the visible fields match the stored page.
	 */
	private void setPage(int page) {
		this.page = page;
		changeUI(null);
	}

	@Override
	protected void changeUI(View view) {
		// On the password page the identity field holds the old password and the secret field the
		// new one, so the captcha field and send button are hidden and the hints are swapped; on
		// the rebind page only the secret field is hidden.
		boolean password = page == Action.Page.BIND_PASSWORD.ordinal();
		show(R.id.ll_bind_chooser, page == Action.Page.BIND_CHOOSER.ordinal());
		show(R.id.ll_bind_form, page != Action.Page.BIND_CHOOSER.ordinal());
		show(R.id.et_bind_secret, page != Action.Page.BIND_REBIND.ordinal());
		show(R.id.et_bind_captcha, !password);
		show(R.id.btn_bind_send, !password);
		etIdentity.setHint(password ? R.string.egls_agp_acc_hint_old_password : R.string.egls_agp_acc_hint_identity);
		etSecret.setHint(password ? R.string.egls_agp_acc_hint_new_password : R.string.egls_agp_acc_hint_password);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		String identity = text(etIdentity);
		boolean mail = FormatUtil.isEmail(identity);
		// Position i in CHANNELS maps to account type i + 2, so the first button sends "2" and the
		// last sends "6"; the early return keeps a channel id from reaching the branches below.
		for (int i = 0; i < CHANNELS.length; i++) {
			if (id == CHANNELS[i]) {
				OrderInfo info = new OrderInfo();
				info.setAccountType((i + 2) + "");
				helper.handleLogin(this, false, true, info);
				return;
			}
		}
		if (id == R.id.btn_bind_close) {
			onPressCross(false);
		} else if (id == R.id.btn_bind_account) {
			setPage(Action.Page.BIND_ACCOUNT.ordinal());
		} else if (id == R.id.btn_bind_rebind) {
			setPage(Action.Page.BIND_REBIND.ordinal());
		} else if (id == R.id.btn_bind_password) {
			setPage(Action.Page.BIND_PASSWORD.ordinal());
		} else if (id == R.id.btn_bind_send) {
			// The progress dialog stays up until handleResultFromPlatform hides it. On the rebind
			// page the captcha goes out directly with purpose "rebind"; elsewhere an email
			// identity first gets a mail verify request and any other identity a mobile one.
			showProgress();
			if (page == Action.Page.BIND_REBIND.ordinal()) {
				helper.requestCaptchaSend(identity, "rebind", "");
			} else if (mail) {
				helper.requestMailVerifyForBind(identity);
			} else {
				helper.requestMobileVerifyForBind(identity);
			}
		} else if (id == R.id.btn_bind_submit) {
			showProgress();
			// Submit always sends the identity field: the old password on the password page,
			// otherwise a mobile or mail address together with the captcha, plus the secret field
			// as password when binding.
			if (page == Action.Page.BIND_PASSWORD.ordinal()) {
				helper.requestPasswordModify(identity, text(etSecret));
			} else if (page == Action.Page.BIND_REBIND.ordinal()) {
				if (mail) {
					helper.requestMailRebind(identity, text(etCaptcha));
				} else {
					helper.requestMobileRebind(identity, text(etCaptcha));
				}
			} else if (mail) {
				helper.requestMailBind(identity, text(etSecret), text(etCaptcha), "");
			} else {
				helper.requestMobileBind(identity, text(etSecret), text(etCaptcha), "");
			}
		}
	}

	@Override
	protected void onPressCross(boolean isSystem) {
		// From a form page the cross or back button returns to the chooser; only on the chooser
		// does it close the activity.
		if (page == Action.Page.BIND_CHOOSER.ordinal()) {
			finish();
		} else {
			setPage(Action.Page.BIND_CHOOSER.ordinal());
		}
	}

	@Override
	protected void handleResultFromPlatform(int state, int requestAction, int responseAction, String message) {
		// 微信綁定結果來自工作線程
		runOnUiThread(() -> {
			hideProgress();
			// States 0 and 2 never count as success and lead to neither a toast nor a finish, so
			// only the progress dialog closes.
			boolean success = state != 0 && state != 2 && responseAction == Action.Response.SUCCESS.ordinal();
			// A successful verify step only checks the identity; the captcha is then requested for
			// it with purpose "bind", and the progress dialog is shown again for that second round
			// trip.
			if (success && (requestAction == Action.Request.MOBILE_VERIFY_FOR_BIND.ordinal()
					|| requestAction == Action.Request.MAIL_VERIFY_FOR_BIND.ordinal())) {
				showProgress();
				helper.requestCaptchaSend(text(etIdentity), "bind", "");
			} else if (state != 0 && state != 2) {
				// An empty message on success is replaced with the generic done text; failures
				// show the server message as given.
				LogUtil.toast(this, success && FormatUtil.isEmpty(message) ? getString(R.string.egls_agp_acc_tip_done) : message);
				// After a captcha send the page stays open so the code can be entered.
				if (success && requestAction != Action.Request.CAPTCHA_SEND.ordinal()) {
					finish();
				}
			}
		});
	}
}
