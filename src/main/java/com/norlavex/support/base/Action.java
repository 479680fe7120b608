package com.norlavex.support.base;

/**
 * 客戶端與passport服務器共用的動作編號, 只以 ordinal() 傳遞.
 * 服務器以名稱回應, 故此順序只在客戶端內部使用; 第0項皆為中性值.
 */
public final class Action {

	private Action() {

	}

	/**
	 * passport請求.
	 */
	public enum Request {
		NONE,
		REQUEST_POLICY,
		SDK_ACTIVITY,
		LOGIN,
		LOGIN_QUICK,
		LOGIN_THIRD_GOOGLE,
		LOGIN_THIRD_FACEBOOK,
		LOGIN_THIRD_WE_CHAT,
		LOGIN_THIRD_QQ,
		LOGIN_THIRD_CR,
		BIND_THIRD_GOOGLE,
		BIND_THIRD_FACEBOOK,
		BIND_THIRD_WE_CHAT,
		BIND_THIRD_QQ,
		BIND_THIRD_CR,
		QUERY_ACCOUNT,
		REAL_NAME_AUTHENTICATION,
		MOBILE_VERIFY_FOR_REGISTER,
		MAIL_VERIFY_FOR_REGISTER,
		MOBILE_VERIFY_FOR_BIND,
		MAIL_VERIFY_FOR_BIND,
		CAPTCHA_SEND,
		CAPTCHA_VALIDATE,
		MOBILE_REGISTER,
		MAIL_REGISTER,
		MOBILE_BIND,
		MAIL_BIND,
		MOBILE_REBIND,
		MAIL_REBIND,
		PASSWORD_RESET,
		PASSWORD_MODIFY,
		ALI,
		ALI_WEB,
		WX,
		GOOGLE,
		MYCARD,
		ONE_STORE,
		GASH,
		ADYEN,
		EC,
		EB,
		CARD
	}

	/**
	 * passport回應.
	 */
	public enum Response {
		FAIL,
		SUCCESS,
		LOGIN_FAIL,
		ACCOUNT_REPEAT,
		AUTHENTICATION_FAIL
	}

	/**
	 * 客戶端步驟, 亦作為Activity的result code.
	 */
	public enum Step {
		NONE,
		APP_RATING,
		APP_RATING_FINISH,
		FACEBOOK_JOIN_FANS,
		FACEBOOK_JOIN_FANS_FINISH,
		LINE_PROMOTION,
		LINE_PROMOTION_FINISH,
		MYCARD_WEB_PAY,
		EC_WEB_PAY,
		EB_WEB_PAY,
		MOBILE_PAY,
		UNICOM_PAY,
		TELECOM_PAY,
		J_CARD_PAY
	}

	/**
	 * SDK頁面.
	 */
	public enum Page {
		NONE,
		PAY_BASE,
		PAY_CARD,
		SIGN_IN_CHOOSER,
		SIGN_IN_EGLS
	}
}
