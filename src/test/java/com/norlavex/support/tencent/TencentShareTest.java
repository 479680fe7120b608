/*
 * Shares text, an image and a link through the QQ helper and checks that each share completes
 * through its own labelled callback. Each share waits for its callback before the next one starts,
 * so the result order is fixed. An image path that does not exist and a link with an empty URL
 * start nothing and call no callback.
 */
package com.norlavex.support.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.norlavex.support.components.EglsBase;
import com.norlavex.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TencentShareTest {

	/**
	 * Collects callback labels in arrival order.
	 */
	private final List<String> results = new ArrayList<>();

	/**
	 * Tags every result with the given name, so the final list shows which share reported.
	 */
	private TencentHelper.TencentShareCallback callback(final String name) {
		return new TencentHelper.TencentShareCallback() {
			public void onCancel() { results.add(name + " cancel"); }
			public void onError(int code, String message) { results.add(name + " error"); }
			public void onSuccess() { results.add(name); }
		};
	}

	@Test
	public void textImageAndLinkSharesComplete() throws Exception {
		SdkHost.meta("egls_qq_app_id", "1101234567");
		Activity activity = SdkHost.gameActivity();
		EglsBase.initApplication(activity.getApplication());
		EglsBase.initActivity(activity, 100, 0, "1.0", "", result -> { });
		File image = new File(activity.getCacheDir(), "qq.png");
		// createNewFile returns false if the file is already there, so an existing file is
		// accepted too.
		assertTrue(image.createNewFile() || image.isFile());

		TencentHelper qq = TencentHelper.getInstance();
		qq.shareText(activity, null, "hello", callback("text"));
		// Waits for each result before the next share, which keeps the expected order.
		assertTrue(SdkHost.waitFor(() -> results.size() == 1));
		qq.shareImage(activity, image.getPath(), callback("image"));
		assertTrue(SdkHost.waitFor(() -> results.size() == 2));
		qq.shareLink(activity, "page", null, "https://example.com", callback("link"));
		assertTrue(SdkHost.waitFor(() -> results.size() == 3));
		// nothing to share: no call, no callback
		qq.shareImage(activity, new File(activity.getCacheDir(), "missing.png").getPath(), callback("missing"));
		qq.shareLink(activity, "page", "text", "", callback("no url"));
		// Runs anything still queued on the main looper, so a late callback from the two empty
		// shares would show up in the list.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("text", "image", "link"), results);
	}
}
