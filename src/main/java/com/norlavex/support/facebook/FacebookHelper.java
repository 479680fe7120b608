/*
 * Singleton holding Facebook login state for the caller and the sign-in activity. initFacebook
 * sets the app id from Settings, initializes the SDK and creates the CallbackManager once; until
 * then getCallbackManager returns null and onActivityResult ignores results. requestLogin stores
 * the callback and starts FacebookSignInActivity with an isNeedLogout extra. The getters expose
 * the stored callback, manager and permission flags to code outside this class.
 */
package com.norlavex.support.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.LogUtil;

/**
 * Facebook 登录: requestLogin 启动 FacebookSignInActivity, 结果经 FacebookSignInCallback 回调
 */
public class FacebookHelper {
	private static FacebookHelper instance;

	private CallbackManager mCallbackManager;
	private AccessToken mAccessToken;
	private FacebookSignInCallback mFacebookSignInCallback;
	/**
	 * Both permission flags start false and change only through their setters.
	 */
	private boolean isSetUserFriendPermission = false;
	private boolean isSetEmailPermission = false;

	private FacebookHelper() {
	}

	public static synchronized FacebookHelper getInstance() {
		if (instance == null) {
			instance = new FacebookHelper();
		}
		return instance;
	}

	public void initFacebook(Activity activity) {
		FacebookSdk.setApplicationId(Settings.facebookAppId);
		FacebookSdk.sdkInitialize(activity.getApplicationContext());
		// Keeps the first CallbackManager across repeated init calls, so anything registered on it
		// stays attached.
		if (mCallbackManager == null) {
			mCallbackManager = CallbackManager.Factory.create();
		}
	}

	public void requestLogin(Activity activity, boolean isNeedLogout, FacebookSignInCallback callback) {
		LogUtil.debug("FacebookHelper -> requestLogin():isNeedLogout = " + isNeedLogout);
		// Replaces any earlier callback; only the latest requestLogin caller is kept.
		mFacebookSignInCallback = callback;
		activity.startActivity(new Intent(activity, FacebookSignInActivity.class).putExtra("isNeedLogout", isNeedLogout));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results arriving before initFacebook are dropped instead of throwing.
		if (mCallbackManager != null) {
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	public CallbackManager getCallbackManager() {
		return mCallbackManager;
	}

	public FacebookSignInCallback getFacebookSignInCallback() {
		return mFacebookSignInCallback;
	}

	public void setAccessToken(AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	public void setUserFriendPermission(boolean enable) {
		isSetUserFriendPermission = enable;
	}

	public boolean isSetUserFriendPermission() {
		return isSetUserFriendPermission;
	}

	public void setEmailPermission(boolean enable) {
		isSetEmailPermission = enable;
	}

	public boolean isSetEmailPermission() {
		return isSetEmailPermission;
	}

	public interface FacebookSignInCallback {
		void onSuccess(String accessToken, String userId, String userName);

		void onError();

		void onCancel();
	}
}
