package com.alnenor.sdk.unity;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Sends SDK results to a Unity object: the action's name is the C# method.
 */
public final class UnityMessageHelper {

	public static void sendMessage(String gameObject, UnityAction action, String message) {
		// Some targets are never set (share_target), so there is no object to send to.
		if (gameObject == null) {
			Log.d("UnityMessageHelper", "no target for " + action);
			return;
		}
		UnityPlayer.UnitySendMessage(gameObject, action.name(), message == null ? "" : message);
	}

	public static void sendMessage(String gameObject, UnityAction action) {
		sendMessage(gameObject, action, "");
	}
}
