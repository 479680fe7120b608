// Stand-in for QQ Connect's UserInfo (not served): answers the signed-in user's profile on the main looper.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!token.isSessionValid()) {
					listener.onError(new UiError(100030, "token invalid"));
					return;
				}
				try {
					String openId = token.getOpenId();
					// the generated user has no avatar: empty figure URLs
					listener.onComplete(new JSONObject().put("ret", 0).put("nickname", "QQ" + openId.substring(openId.length() - 6))
							.put("figureurl", "").put("figureurl_qq_1", "").put("figureurl_qq_2", ""));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
