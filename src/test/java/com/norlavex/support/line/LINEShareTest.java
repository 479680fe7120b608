package com.norlavex.support.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.norlavex.support.components.EglsBase;
import com.norlavex.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LINEShareTest {

	/**
	 * Filled by the callback below in the order the shares report.
	 */
	private final List<String> results = new ArrayList<>();

	private final LINEHelper.LINEShareCallback callback = new LINEHelper.LINEShareCallback() {
		public void onSuccess() { results.add("success"); }
		public void onCancel() { results.add("cancel"); }
		public void onError(int code, String message) { results.add("error"); }
	};

	/**
	 * Takes the next recorded activity start off the queue and returns its data URI, so each call
	 * consumes one share.
	 */
	private static String opened() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
	}

	@Test
	public void sharesOpenLineOnlyWhenInstalled() throws Exception {
		Activity activity = SdkHost.gameActivity();
		EglsBase.initActivity(activity, 100, 0, "1.0", "", result -> { });
		// Drops the starts made during init, so the first check sees only the share.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		LINEHelper line = LINEHelper.getInstance();
		line.shareText(activity, "hi", callback);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		PackageInfo lineApp = new PackageInfo();
		lineApp.packageName = "jp.naver.line.android";
		shadowOf(activity.getPackageManager()).installPackage(lineApp);
		line.shareText(activity, "a b&c", callback);
		// Text is form-encoded: the space becomes "+" and "&" becomes "%26".
		assertEquals("line://msg/text/a+b%26c", opened());
		line.shareLink(activity, "https://example.com/?q=1", callback);
		// A link is fully percent-encoded: ":" becomes %3A, "/" %2F, "?" %3F and "=" %3D.
		assertEquals("line://msg/text/https%3A%2F%2Fexample.com%2F%3Fq%3D1", opened());
		File image = new File(activity.getCacheDir(), "line.png");
		image.createNewFile();
		line.shareImage(activity, image.getPath(), callback);
		// An image goes as its file path, appended without encoding.
		assertEquals("line://msg/image/" + image.getPath(), opened());
		// Only three entries, so the share made without LINE installed reported nothing.
		assertEquals(List.of("success", "success", "success"), results);
	}
}
