/*
 * Each public request method builds name/value pairs and queues a form POST on one worker thread,
 * so requests run one at a time in call order. The worker sends the login token as session
 * together with the role context from the setters, parses the JSON reply and passes it to publish.
 * On the main thread, publish resets the per-request fields, copies the reply into static fields,
 * updates the login flag and sends the broadcast. Receivers read the outcome through the static
 * getters before the next request overwrites it; publish holds the worker for up to three seconds
 * to allow this.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.norlavex.support.base.Action;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * passport/paycenter客戶端 (原為native庫): 每個請求在單一工作線程上以表單POST送到
 * "http://" + Settings.passportHost + "/passport|paycenter/" + 動作名(小寫), 回應為JSON
 * {"action","response"(Action名稱),"message",...}; 結果存入靜態欄位後在主線程廣播
 * com.norlavex.support.RECEIVER (state 1 已回應, 2 無法連線).
 */
public final class EglsPlatformNativeHelper {

	/**
	 * A single thread keeps requests ordered and lets publish block it while a result is being
	 * delivered.
	 */
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();

	/**
	 * These hold only the latest result and are written only inside publish's main-thread
	 * runnable.
	 */
	private static int requestAction = Action.Request.NONE.ordinal();
	private static int response = Action.Response.FAIL.ordinal();
	private static String message = "";
	private static String payResult = "";
	/**
	 * Sent as session on every request; set when a reply carries "token" and cleared by logout.
	 */
	private static String loginToken = "";
	private static String passportAccountId = "";
	private static String passportAccount = "";
	private static String accountMobile = "";
	private static String accountMail = "";
	private static String accountExt = "";
	private static String isNew = "";
	private static String passportHost = "";
	private static String clientVersionStatus = "";
	private static String agreementURI = "";
	private static String policyURI = "";
	private static String portalURL = "";
	/**
	 * Becomes true after a successful login-type or account-query reply, and false after logout or
	 * a LOGIN_FAIL reply to those.
	 */
	private static boolean login = false;

	/**
	 * Role context appended to every request; each value is "0" until the game sets it, while
	 * adFrom starts empty.
	 */
	private static String subgame = "0";
	private static String roleId = "0";
	private static String level = "0";
	private static String vipLevel = "0";
	private static String adFrom = "";
	// 最近一次發送驗證碼的對象, 驗證時一併送出
	private static String captchaIdentity = "";

	private EglsPlatformNativeHelper() {

	}

	/**
	 * Actions at or after ALI in Action.Request go to the paycenter path and the rest to passport,
	 * and the path ends in the lowercase enum name, e.g. MOBILE_REGISTER posts to
	 * /passport/mobile_register.
	 */
	private static void request(Action.Request action, String... params) {
		String path = (action.ordinal() >= Action.Request.ALI.ordinal() ? "/paycenter/" : "/passport/") + action.name().toLowerCase(Locale.ROOT);
		post(action, Settings.passportHost, path, params);
	}

	private static void post(final Action.Request action, final String host, final String path, final String... params) {
		worker.execute(new Runnable() {

			@Override
			public void run() {
				JSONObject answer = null;
				try {
					// With no token held yet, a real-name request falls back to the cached
					// account's token, which must then exist. With default context,
					// requestEglsAccountQuery("t") sends the encoded session, then
					// subgame=0&roleId=0&level=0&vipLevel=0&adFrom=&token=t.
					StringBuilder form = new StringBuilder("session=" + enc(loginToken.isEmpty() && action == Action.Request.REAL_NAME_AUTHENTICATION ? EglsPlatformHelper.getInstance().getCachedAccount().getEglsToken() : loginToken));
					String[] context = {"subgame", subgame, "roleId", roleId, "level", level, "vipLevel", vipLevel, "adFrom", adFrom};
					for (String[] kv : new String[][]{context, params}) {
						// Pairs are read two at a time, so an odd trailing value is dropped; null
						// values become empty through enc.
						for (int i = 0; i + 1 < kv.length; i += 2) {
							form.append('&').append(kv[i]).append('=').append(enc(kv[i + 1]));
						}
					}
					// Both timeouts are 10 seconds. Any failure from here on, including an HTTP
					// error status raised by getInputStream or a body that is not JSON, leaves
					// answer null.
					HttpURLConnection conn = (HttpURLConnection) new URL("http://" + host + path).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					// The loop stops at end of stream (-1); read returns 0 only for an empty
					// buffer, which buf is not.
					for (int n; (n = in.read(buf)) > 0; ) {
						body.write(buf, 0, n);
					}
					in.close();
					answer = new JSONObject(body.toString("UTF-8"));
				} catch (Exception e) {
					LogUtil.debug("EglsPlatformNativeHelper -> post(" + path + "):" + e);
				}
				// publish runs even after a failure, so a failed request still broadcasts, with
				// state 2.
				publish(action, answer);
			}
		});
	}

	// 在主線程存入結果並廣播; 等廣播送達後才處理下一個請求, 結果不會交錯
	private static void publish(final Action.Request action, final JSONObject answer) {
		// The countdown is posted behind the broadcast's main-thread work, and the worker waits at
		// most 3 seconds, so a stalled main thread delays the next request by no more than that.
		final CountDownLatch delivered = new CountDownLatch(1);
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {

			@Override
			public void run() {
				// Per-request fields are reset first, so a failed or partial reply never shows
				// values left from an earlier one; with no answer the outcome is this action with
				// FAIL and empty strings.
				requestAction = action.ordinal();
				response = Action.Response.FAIL.ordinal();
				message = "";
				payResult = "";
				isNew = "";
				accountExt = "";
				if (answer != null) {
					// The reply's action and response names replace the sent ones; a missing key
					// falls back to the sent action and FAIL.
					requestAction = Action.Request.valueOf(answer.optString("action", action.name())).ordinal();
					response = Action.Response.valueOf(answer.optString("response", "FAIL")).ordinal();
					message = answer.optString("message", "");
					payResult = answer.optString("payResult", "");
					isNew = answer.optString("isNew", "");
					accountExt = answer.optString("ext", "");
					// Account fields change only when a reply carries "token", so other replies
					// keep the last logged-in account.
					if (answer.has("token")) {
						loginToken = answer.optString("token", "");
						passportAccountId = answer.optString("uid", "");
						passportAccount = answer.optString("account", "");
						accountMobile = answer.optString("mobile", "");
						accountMail = answer.optString("mail", "");
					}
					// Profile fields change only on replies carrying "passportHost".
					if (answer.has("passportHost")) {
						passportHost = answer.optString("passportHost", "");
						clientVersionStatus = answer.optString("clientVersionStatus", "");
						agreementURI = answer.optString("agreementUri", "");
						policyURI = answer.optString("policyUri", "");
						portalURL = answer.optString("portalUrl", "");
					}
					String name = Action.Request.values()[requestAction].name();
					// Login-type means any request whose name begins with LOGIN, such as LOGIN and
					// LOGIN_QUICK, plus QUERY_ACCOUNT; responses other than SUCCESS and LOGIN_FAIL
					// leave the flag as it is.
					if (name.startsWith("LOGIN") || requestAction == Action.Request.QUERY_ACCOUNT.ordinal()) {
						if (response == Action.Response.SUCCESS.ordinal()) {
							login = true;
						} else if (response == Action.Response.LOGIN_FAIL.ordinal()) {
							logout();
						}
					}
				}
				Activity context = EglsBase.gameActivity;
				// State 2 means no usable reply and 1 that one was parsed; setPackage limits
				// delivery to this app, and gameActivity must already be set.
				context.sendBroadcast(new Intent("com.norlavex.support.RECEIVER").setPackage(context.getPackageName()).putExtra("state", answer == null ? 2 : 1));
				main.post(new Runnable() {

					@Override
					public void run() {
						delivered.countDown();
					}
				});
			}
		});
		try {
			// The return value is ignored, so after 3 seconds the worker moves on whether or not
			// delivery finished.
			delivered.await(3, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the worker thread can still see it.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Null is sent as an empty value; e.g. enc(null) gives "" and "a b" gives "a+b".
	 */
	private static String enc(String value) throws Exception {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}

	/** 登出: 清除登入狀態與token. */
	public static void logout() {
		// Only the flag and token are cleared; account id, name, mobile and mail keep their last
		// values.
		login = false;
		loginToken = "";
	}

	public static boolean isLogin() {
		return login;
	}

	public static int getPassportRequestAction() {
		return requestAction;
	}

	public static int getPassportResponse() {
		return response;
	}

	public static String getPassportMessage() {
		return message;
	}

	public static String getPayResult() {
		return payResult;
	}

	public static String getLoginToken() {
		return loginToken;
	}

	public static String getLoginPassportAccountId() {
		return passportAccountId;
	}

	public static String getLoginPassportAccount() {
		return passportAccount;
	}

	public static String getAccountMobile() {
		return accountMobile;
	}

	public static String getAccountMail() {
		return accountMail;
	}

	public static String getAccountExt() {
		return accountExt;
	}

	public static String getIsNew() {
		return isNew;
	}

	public static String getPassportHost() {
		return passportHost;
	}

	public static String getClientVersionStatus() {
		return clientVersionStatus;
	}

	public static String getAgreementURI() {
		return agreementURI;
	}

	public static String getPolicyURI() {
		return policyURI;
	}

	public static String getPortalURL() {
		return portalURL;
	}

	public static void setSubgame(String value) {
		subgame = value;
	}

	public static void setRoleId(String value) {
		roleId = value;
	}

	public static void setLevel(String value) {
		level = value;
	}

	public static void setVipLevel(String value) {
		vipLevel = value;
	}

	public static void setADFrom(String value) {
		adFrom = value;
	}

	/**
	 * Posts outside request() to the host in the egls_passport_profile_host meta-data at
	 * /passport/profile, and publishes the reply under REQUEST_POLICY.
	 */
	public static void requestEglsSdkProfile(String server) {
		String host = AppUtil.getAppMeta(EglsBase.gameActivity).getString("egls_passport_profile_host", "");
		post(Action.Request.REQUEST_POLICY, host, "/passport/profile", "server", server);
	}

	public static void requestEglsSdkActivity(String type) {
		request(Action.Request.SDK_ACTIVITY, "type", type);
	}

	public static void requestEglsGuestLogin(String deviceId) {
		request(Action.Request.LOGIN_QUICK, "device", deviceId);
	}

	public static void requestEglsAccountLogin(String user, String password) {
		request(Action.Request.LOGIN, "user", user, "password", password);
	}

	/**
	 * action is a decimal Action.Request ordinal, e.g. "5" selects values()[5]; a non-number or
	 * out-of-range value throws on the calling thread.
	 */
	public static void requestChannelAuth(String action, String channelUid, String channelToken, String userId) {
		request(Action.Request.values()[Integer.parseInt(action)], "channelUid", channelUid, "channelToken", channelToken, "userId", userId);
	}

	/**
	 * Parses action the same way as requestChannelAuth but sends no userId.
	 */
	public static void requestChannelBind(String action, String channelToken, String channelUid) {
		request(Action.Request.values()[Integer.parseInt(action)], "channelUid", channelUid, "channelToken", channelToken);
	}

	public static void requestEglsAccountQuery(String token) {
		request(Action.Request.QUERY_ACCOUNT, "token", token);
	}

	public static void requestEglsIdentityCardVerify(String name, String idNumber) {
		request(Action.Request.REAL_NAME_AUTHENTICATION, "name", name, "idNumber", idNumber);
	}

	public static void requestEglsMobileVerifyForRegister(String mobile) {
		request(Action.Request.MOBILE_VERIFY_FOR_REGISTER, "identity", mobile);
	}

	public static void requestEglsMailVerifyForRegister(String mail) {
		request(Action.Request.MAIL_VERIFY_FOR_REGISTER, "identity", mail);
	}

	public static void requestEglsMobileVerifyForBind(String mobile) {
		request(Action.Request.MOBILE_VERIFY_FOR_BIND, "identity", mobile);
	}

	public static void requestEglsMailVerifyForBind(String mail) {
		request(Action.Request.MAIL_VERIFY_FOR_BIND, "identity", mail);
	}

	/**
	 * Remembers the identity so a later requestEglsCaptchaValidate sends the code for it; a newer
	 * send replaces it.
	 */
	public static void requestEglsCaptchaSend(String identity, String purpose, String params) {
		captchaIdentity = identity;
		request(Action.Request.CAPTCHA_SEND, "identity", identity, "purpose", purpose, "params", params);
	}

	/**
	 * Without an earlier captcha send, the identity goes out empty.
	 */
	public static void requestEglsCaptchaValidate(String captcha) {
		request(Action.Request.CAPTCHA_VALIDATE, "identity", captchaIdentity, "captcha", captcha);
	}

	public static void requestEglsMobileRegister(String mobile, String password, String captcha) {
		request(Action.Request.MOBILE_REGISTER, "identity", mobile, "password", password, "captcha", captcha);
	}

	public static void requestEglsMailRegister(String mail, String password, String captcha) {
		request(Action.Request.MAIL_REGISTER, "identity", mail, "password", password, "captcha", captcha);
	}

	public static void requestEglsMobileBind(String mobile, String password, String captcha, String graphicCaptcha) {
		request(Action.Request.MOBILE_BIND, "identity", mobile, "password", password, "captcha", captcha, "graphicCaptcha", graphicCaptcha);
	}

	public static void requestEglsMailBind(String mail, String password, String captcha, String graphicCaptcha) {
		request(Action.Request.MAIL_BIND, "identity", mail, "password", password, "captcha", captcha, "graphicCaptcha", graphicCaptcha);
	}

	public static void requestEglsMobileRebind(String mobile, String captcha) {
		request(Action.Request.MOBILE_REBIND, "identity", mobile, "captcha", captcha);
	}

	public static void requestEglsMailRebind(String mail, String captcha) {
		request(Action.Request.MAIL_REBIND, "identity", mail, "captcha", captcha);
	}

	public static void requestEglsPasswordReset(String user, String captcha) {
		request(Action.Request.PASSWORD_RESET, "identity", user, "captcha", captcha);
	}

	public static void requestEglsPasswordModify(String oldPassword, String newPassword) {
		request(Action.Request.PASSWORD_MODIFY, "password", oldPassword, "newPassword", newPassword);
	}

	/**
	 * Pay actions sit at or after ALI in Action.Request, so each of these posts to the paycenter
	 * path with productId, amount and cpOrderInfo first, and the outcome is read through
	 * getPayResult after the broadcast.
	 */
	public static void aliPay(String productId, String amount, String cpOrderInfo) {
		request(Action.Request.ALI, "productId", productId, "amount", amount, "cpOrderInfo", cpOrderInfo);
	}

	public static void wxPay(String productId, String amount, String cpOrderInfo) {
		request(Action.Request.WX, "productId", productId, "amount", amount, "cpOrderInfo", cpOrderInfo);
	}

	public static void googlePay(String productId, String amount, String cpOrderInfo) {
		request(Action.Request.GOOGLE, "productId", productId, "amount", amount, "cpOrderInfo", cpOrderInfo);
	}

	public static void oneStorePay(String productId, String amount, String cpOrderInfo) {
		request(Action.Request.ONE_STORE, "productId", productId, "amount", amount, "cpOrderInfo", cpOrderInfo);
	}

	public static void ecPay(String productId, String amount, String cpOrderInfo) {
		request(Action.Request.EC, "productId", productId, "amount", amount, "cpOrderInfo", cpOrderInfo);
	}

	public static void ebPay(String productId, String amount, String cpOrderInfo) {
		request(Action.Request.EB, "productId", productId, "amount", amount, "cpOrderInfo", cpOrderInfo);
	}

	public static void myCardPay(String productId, String amount, String cpOrderInfo, String productName, String paymentCode, String singlePay) {
		request(Action.Request.MYCARD, "productId", productId, "amount", amount, "cpOrderInfo", cpOrderInfo, "productName", productName, "paymentCode", paymentCode, "singlePay", singlePay);
	}

	public static void gashPay(String productId, String amount, String cpOrderInfo, String currency, String ip) {
		request(Action.Request.GASH, "productId", productId, "amount", amount, "cpOrderInfo", cpOrderInfo, "currency", currency, "ip", ip);
	}

	public static void adyenPay(String productId, String amount, String cpOrderInfo, String country, String locale, String paymentSession, String sessionSign) {
		request(Action.Request.ADYEN, "productId", productId, "amount", amount, "cpOrderInfo", cpOrderInfo, "country", country, "locale", locale, "paymentSession", paymentSession, "sessionSign", sessionSign);
	}

	public static void cardPay(String productId, String amount, String cpOrderInfo, String cardType, String cardNumber, String cardPassword) {
		request(Action.Request.CARD, "productId", productId, "amount", amount, "cpOrderInfo", cpOrderInfo, "cardType", cardType, "cardNumber", cardNumber, "cardPassword", cardPassword);
	}
}
