// Stand-in for the vendor Twitter share wrapper (com.twitter.TwitterSDK, not served): keeps each post and reports it to the listener on the main looper.
package com.twitter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TwitterSDK {
	/** The posts made, each as its four strings, for the example and tests to read. */
	public static final List<List<String>> posts = Collections.synchronizedList(new ArrayList<List<String>>());
	private static OnTwitterPostListener listener;

	public static void sdkInitialize(Activity activity, String key, String secret, String callbackUrl, OnTwitterPostListener postListener) {
		listener = postListener;
	}

	public static void post(String text, String a, String b, String c) {
		final List<String> post = Arrays.asList(text, a, b, c);
		System.out.println("Twitter -> post(): " + post);
		if (listener == null) {
			return;
		}
		posts.add(post);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPost(0, "posted");
			}
		});
	}
}
