/*
 * Handles a failed Google Play services connection: starts the result's resolution when one exists
 * and returns true, otherwise logs the error code and returns false.
 */
package com.norlavex.support.google.games;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.norlavex.support.utils.LogUtil;

public class BaseGameUtils {

	/**
	 * 有解决方案时启动它(结果回到 requestCode), 否则记录错误; 返回是否已启动解决方案
	 */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result, int requestCode, int fallbackErrorMessage) {
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(activity, requestCode);
				return true;
			} catch (IntentSender.SendIntentException e) {
				// 解决方案已失效, 重新连接
				client.connect();
				// Returns false because no resolution activity was started, only a new connect.
				return false;
			}
		}
		LogUtil.error("BaseGameUtils -> resolveConnectionFailure():errorCode = " + result.getErrorCode());
		return false;
	}
}
