// Stand-in for QQ Connect's Tencent (com.tencent.tauth:qqopensdk, not served): signs in through its sign-in screen and completes shares, on the main looper.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;


public class Tencent {
	private final QQToken token = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public void logout(Context context) {
		token.setOpenId(null);
		token.setAccessToken(null, "0");
	}

	/** The QQ sign-in screen answers for request code 11101; the app hands its result to handleResultData. */
	public int login(Activity activity, String scope, IUiListener listener) {
		activity.startActivityForResult(new Intent(activity, AuthActivity.class), 11101);
		return 0;
	}

	public String getOpenId() {
		return token.getOpenId();
	}

	public String getAccessToken() {
		return token.getAccessToken();
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public QQToken getQQToken() {
		return token;
	}

	public void shareToQQ(Activity activity, final Bundle params, final IUiListener listener) {
		System.out.println("QQ -> shareToQQ(): " + params);
		post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(new JSONObject());
			}
		});
	}

	/** Reads a QQ result Intent: key_response (JSON) completes, key_error_code fails, anything else is a cancel. */
	public static boolean handleResultData(Intent data, IUiListener listener) {
		try {
			if (data != null && data.hasExtra("key_response")) {
				listener.onComplete(new JSONObject(data.getStringExtra("key_response")));
			} else if (data != null && data.hasExtra("key_error_code")) {
				listener.onError(new UiError(data.getIntExtra("key_error_code", -6), data.getStringExtra("key_error_msg")));
			} else {
				listener.onCancel();
			}
		} catch (Exception e) {
			listener.onError(new UiError(-4, e.getMessage()));
		}
		return true;
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
