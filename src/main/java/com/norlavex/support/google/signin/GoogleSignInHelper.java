/*
 * Singleton wrapping Google sign-in with default options. requestLogin stores one pending
 * callback, optionally signs out first, and launches the sign-in intent under a fixed request
 * code. The host must forward activity results to onActivityResult, which ignores other codes and
 * calls exactly one of success, cancel or error.
 */
package com.norlavex.support.google.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.norlavex.support.utils.LogUtil;

/**
 * Google 登录: 启动登录界面, 结果经 EglsBase.onActivityResult 转到 onActivityResult
 */
public class GoogleSignInHelper {
	/**
	 * Request code that ties a result back to this helper; any other code passing through
	 * onActivityResult is ignored.
	 */
	private static final int RC_SIGN_IN = 9002;

	private static GoogleSignInHelper instance;

	private GoogleSignInCallback mCallback;

	private GoogleSignInHelper() {
	}

	public static synchronized GoogleSignInHelper getInstance() {
		if (instance == null) {
			instance = new GoogleSignInHelper();
		}
		return instance;
	}

	/**
	 * @param isNeedLogout true 先登出, 重新选择账号
	 */
	public void requestLogin(Activity activity, boolean isNeedLogout, GoogleSignInCallback callback) {
		LogUtil.debug("GoogleSignInHelper -> requestLogin():isNeedLogout = " + isNeedLogout);
		mCallback = callback;
		GoogleSignInClient client = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN);
		if (isNeedLogout) {
			// signOut is started but not awaited before the sign-in intent launches.
			client.signOut();
		}
		activity.startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RC_SIGN_IN || mCallback == null) {
			return;
		}
		GoogleSignInCallback callback = mCallback;
		// Clearing before dispatch means a repeated result for the same request finds no callback
		// and returns early, so the callback fires once.
		mCallback = null;
		Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
		if (task.isSuccessful()) {
			GoogleSignInAccount account = task.getResult();
			callback.onSuccess(account.getIdToken(), account.getId(), account.getDisplayName());
		} else if (resultCode == Activity.RESULT_CANCELED) {
			callback.onCancel();
		} else {
			LogUtil.error("GoogleSignInHelper -> onActivityResult():resultCode = " + resultCode);
			callback.onError();
		}
	}

	public interface GoogleSignInCallback {
		void onSuccess(String token, String userId, String userName);

		void onError();

		void onCancel();
	}
}
