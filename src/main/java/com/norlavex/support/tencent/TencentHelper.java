/*
 * Wraps the Tencent QQ SDK for sign-in and for sharing text, a local image or a link, and reports
 * outcomes through the two callback interfaces. checkState must be called first: it marks the
 * helper ready only when Settings.qqAppId is set, and every public entry point returns early until
 * then. The first login or share lazily creates one Tencent instance and two listeners that all
 * later calls share. Each request stores its callback in a field, so a newer request replaces the
 * callback of a pending one. The host activity must forward onActivityResult so that results reach
 * the listeners. A successful login continues into a profile request whose nickname is passed to
 * onSuccess.
 */
package com.norlavex.support.tencent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.ImageUtil;
import com.norlavex.support.utils.LogUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentHelper {
	private static final int RESULT_INIT_QQ_SUCCESS = 0;
	private static final int RESULT_INIT_QQ_WITHOUT_APP = 3;
	private static final int RESULT_INIT_QQ_WITHOUT_APPID = 1;
	private static final int RESULT_INIT_QQ_WITHOUT_SECRET = 2;

	private static TencentHelper instance;

	//tencent
	private Tencent mTencent;
	/**
	 * Both listeners are created once in initTencent. The login listener stores the session on
	 * mTencent and chains into updateUserInfo.
	 */
	private IUiListener mLoginIUiListener;
	private IUiListener mShareIUiListener;

	private UserInfo mUserInfo;

	/**
	 * Replaced on every requestLogin. The listeners read this field at the moment they fire, not
	 * the callback that was current when the request started.
	 */
	private TencentSignInCallback mTencentSignInCallback;
	private TencentShareCallback mTencentShareCallback;

	private boolean checkState = false;

	public static synchronized TencentHelper getInstance() {
		if (instance == null) {
			instance = new TencentHelper();
		}
		return instance;
	}

	private TencentHelper() {
	}

    /**
     * Login results other than RESULT_OK report onCancel directly, without the SDK. Share results
     * other than RESULT_OK are dropped, so no share callback fires from here for them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!isReady()) {
			return;
		}

		// 11101: QQ login request
		if (mLoginIUiListener != null && requestCode == 11101) {
			LogUtil.debug("TencentHelper -> onActivityResult():requestCode = " + requestCode);
			LogUtil.debug("TencentHelper -> onActivityResult():resultCode = " + resultCode);

			if (resultCode == Activity.RESULT_OK) {
				Tencent.handleResultData(data, mLoginIUiListener);
			} else {
				if (mTencentSignInCallback != null) {
					mTencentSignInCallback.onCancel();
				}
			}
		}

		// 10103 / 10104: QQ share requests
		if (mShareIUiListener != null && (requestCode == 10103 || requestCode == 10104)) {
			LogUtil.debug("TencentHelper -> onActivityResult():requestCode = " + requestCode);
			LogUtil.debug("TencentHelper -> onActivityResult():resultCode = " + resultCode);

			if (resultCode == Activity.RESULT_OK) {
				Tencent.handleResultData(data, mShareIUiListener);
			}
		}
	}

	/**
	 * Readiness depends only on Settings.qqAppId: null, empty or "0" leaves checkState false. It
	 * stays false for the life of the singleton until this method is called again.
	 */
	public void checkState(Activity activity) {
		if (FormatUtil.isEmpty(Settings.qqAppId) || Settings.qqAppId.equals("0")) {
			LogUtil.debug("TencentHelper -> checkState():resultCode = " + RESULT_INIT_QQ_WITHOUT_APPID);
			checkState = false;
		} else {
			//ready for QQ
			LogUtil.debug("TencentHelper -> checkState():resultCode = " + RESULT_INIT_QQ_SUCCESS);
			checkState = true;
		}
	}

	public boolean isReady() {
		return checkState;
	}

	/**
	 * With signOut true and a valid session, this logs out first so that the QQ login UI appears
	 * again. Otherwise, an existing valid session skips the login UI and goes straight to
	 * updateUserInfo with the stored open id and token.
	 */
	public void requestLogin(final Activity activity, boolean signOut, TencentSignInCallback callback) {
		if (!isReady()) {
			return;
		}

		EglsTester.printDebug("TencentHelper -> requestLogin():isNeedLogout = " + signOut);
		// mTencent is still null before the first initTencent, so the very first request never
		// logs out.
		if (mTencent != null && mTencent.isSessionValid() && signOut) {
			mTencent.logout(activity);
		}

		mTencentSignInCallback = callback;

		// SDK exceptions are only printed, and the sign-in callback receives no error in that
		// case.
		try {
			initTencent(activity);

			if (!mTencent.isSessionValid()) {
				mTencent.login(activity, "all", mLoginIUiListener);
			} else {
				updateUserInfo(mTencent.getOpenId(), mTencent.getAccessToken(), activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty content returns before the callback is stored, so the callback is never called. An
	 * empty or null title is sent as an empty string.
	 */
	public void shareText(Activity activity, String title, String content, TencentShareCallback callback) {
		if (!isReady()) {
			return;
		}

		if (FormatUtil.isEmpty(content)) {
			return;
		}

		if (FormatUtil.isEmpty(title)) {
			title = "";
		}

		try {
			mTencentShareCallback = callback;
			initTencent(activity);

			Bundle bundle = new Bundle();
			bundle.putInt("req_type", 1);
			bundle.putString("title", title);
			bundle.putString("summary", content);

			if (mTencent != null) {
				mTencent.shareToQQ(activity, bundle, mShareIUiListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void shareImage(Activity activity, String imagePath, TencentShareCallback callback) {
		if (!isReady()) {
			return;
		}

		if (FormatUtil.isEmpty(imagePath)) {
			return;
		}

		// The path must name an existing regular file. Otherwise nothing is shared, and the
		// callback is neither stored nor called.
		File imageFile = new File(imagePath);
		if (!imageFile.exists() || !imageFile.isFile()) {
			return;
		}

		try {
			mTencentShareCallback = callback;
			initTencent(activity);

			Bundle bundle = new Bundle();
			bundle.putInt("req_type", 5);
			bundle.putString("imageLocalUrl", imagePath);
			if (mTencent != null) {
				mTencent.shareToQQ(activity, bundle, mShareIUiListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void shareLink(Activity activity, String title, String description, String url, TencentShareCallback callback) {
		if (!isReady()) {
			return;
		}

		if (FormatUtil.isEmpty(title)) {
			title = "";
		}
		// The description falls back to the url before the url itself is checked. An empty url
		// then returns without sharing, so an empty description never ends up sent.
		if (FormatUtil.isEmpty(description)) {
			description = url;
		}
		if (FormatUtil.isEmpty(url)) {
			return;
		}

		try {
			mTencentShareCallback = callback;
			initTencent(activity);

			Bundle bundle = new Bundle();
			bundle.putInt("req_type", 1);
			bundle.putString("title", title);
			bundle.putString("summary", description);
			bundle.putString("targetUrl", url);
			if (mTencent != null) {
				mTencent.shareToQQ(activity, bundle, mShareIUiListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the QQ profile for the current session. onSuccess fires with the nickname, or with
	 * an empty string when the key is absent or reading it fails.
	 */
	private void updateUserInfo(final String openId, final String token, final Context context) {
		if (mTencent == null || !mTencent.isSessionValid()) {
			return;
		}

		IUiListener listener = new IUiListener() {
			@Override
			public void onCancel() {
				LogUtil.debug("UserInfoIUiListener -> onCancel()");
				if (mTencentSignInCallback != null) {
					mTencentSignInCallback.onCancel();
				}
			}

			@Override
			public void onComplete(Object response) {
				JSONObject jsonObject = (JSONObject) response;
				String nickname = "";
				if (jsonObject.has("nickname")) {
					try {
						nickname = jsonObject.getString("nickname");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				LogUtil.debug("UserInfoIUiListener -> onComplete");
				if (mTencentSignInCallback != null) {
					mTencentSignInCallback.onSuccess(openId, token, nickname);
				}

				if (jsonObject.has("figureurl")) {
					try {
						String imageUrl = jsonObject.getString("figureurl_qq_2");
						ImageUtil.uriToBitmap(imageUrl, new ImageUtil.OnLoadImageCallback() {
							@Override
							public void onLoaded(Bitmap bitmap) {
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(UiError uiError) {
				LogUtil.debug("UserInfoIUiListener -> onError)");
				if (mTencentSignInCallback != null) {
					mTencentSignInCallback.onError();
				}
			}
		};

		mUserInfo = new UserInfo(context, mTencent.getQQToken());
		mUserInfo.getUserInfo(listener);
	}

	/**
	 * Runs its body only once per helper. Later calls, even from other activities, reuse the same
	 * Tencent instance and listeners.
	 */
	private void initTencent(final Activity activity) {
		if (!isReady()) {
			return;
		}

		if (mTencent == null) {
			// The listeners outlive this activity, so they keep only the application context.
			final Context context = activity.getApplicationContext();
			mTencent = Tencent.createInstance(Settings.qqAppId, context);

			mLoginIUiListener = new IUiListener() {
				@Override
				public void onCancel() {
					LogUtil.debug("LoginIUiListener -> onCancel()");
					if (mTencentSignInCallback != null) {
						mTencentSignInCallback.onCancel();
					}
				}

				@Override
				public void onComplete(Object response) {
					LogUtil.debug("LoginIUiListener -> onComplete()");
					// Null or empty responses report onError. A missing key makes getString throw;
					// that exception is caught below and reaches no callback, while blank values
					// report onError.
					if (response == null) {
						if (mTencentSignInCallback != null) {
							mTencentSignInCallback.onError();
						}
						return;
					}

					JSONObject jsonObject = (JSONObject) response;
					if (jsonObject != null && jsonObject.length() == 0) {
						if (mTencentSignInCallback != null) {
							mTencentSignInCallback.onError();
						}
						return;
					}

					try {
						String token = jsonObject.getString("access_token");
						String expires = jsonObject.getString("expires_in");
						String openId = jsonObject.getString("openid");
						// The token and openid are stored on the SDK instance only when all three
						// values are non-empty; otherwise the login fails.
						if (!FormatUtil.isEmpty(token) && !FormatUtil.isEmpty(expires) && !FormatUtil.isEmpty(openId)) {
							mTencent.setAccessToken(token, expires);
							mTencent.setOpenId(openId);
						} else {
							if (mTencentSignInCallback != null) {
								mTencentSignInCallback.onError();
							}
							return;
						}
						updateUserInfo(openId, token, context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(UiError uiError) {
					LogUtil.debug("LoginIUiListener -> onError()");
					if (mTencentSignInCallback != null) {
						mTencentSignInCallback.onError();
					}
				}
			};

			mShareIUiListener = new IUiListener() {
				@Override
				public void onCancel() {
					LogUtil.debug("ShareIUiListener -> onCancel()");
					if (mTencentShareCallback != null) {
						mTencentShareCallback.onCancel();
					}
				}

				@Override
				public void onError(UiError uiError) {
					LogUtil.debug("ShareIUiListener -> onError()");
					if (mTencentShareCallback != null) {
						// Passes the SDK's error code and message straight through to the share
						// callback.
						mTencentShareCallback.onError(uiError.errorCode, uiError.errorMessage);
					}
				}

				@Override
				public void onComplete(Object response) {
					LogUtil.debug("ShareIUiListener -> onComplete()");
					if (mTencentShareCallback != null) {
						mTencentShareCallback.onSuccess();
					}
				}
			};
		}
	}

	/**
	 * onSuccess receives the session's open id and access token, plus the profile nickname, which
	 * may be empty.
	 */
	public interface TencentSignInCallback {
		void onCancel();

		void onError();

		void onSuccess(String openId, String accessToken, String nickname);
	}

	/**
	 * onError carries the SDK's error code and message. Share results other than RESULT_OK produce
	 * no callback at all.
	 */
	public interface TencentShareCallback {
		void onCancel();

		void onError(int code, String message);

		void onSuccess();
	}
}
