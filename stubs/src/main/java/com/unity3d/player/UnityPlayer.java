// Stand-in for Unity's UnityPlayer (ships with the Unity editor, not served): the host activity and the messages sent to Unity.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;
	/** Each message as {gameObject, method, text}, for the example and tests to read. */
	public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

	public static void UnitySendMessage(String gameObject, String method, String text) {
		System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + text + ")");
		messages.add(new String[]{gameObject, method, text});
	}
}
