/*
 * Checks which Twitter shares become posts. Each post the Twitter SDK class records is a list of
 * four values. A missing text or a missing image for a text share arrives as an empty string, and
 * a missing link arrives as null. Image and link shares without an image post nothing.
 */
package com.norlavex.support.twitter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.norlavex.support.components.EglsBase;
import com.norlavex.testing.SdkHost;
import com.twitter.TwitterSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TwitterShareTest {

	@Test
	public void textImageAndLinkArePosted() throws Exception {
		SdkHost.meta("twitter_app_key", "tw-key");
		SdkHost.meta("twitter_app_secret", "tw-secret");
		Activity activity = SdkHost.gameActivity();
		EglsBase.initActivity(activity, 100, 0, "1.0", "", result -> { });
		// Cleared so that only the shares below are counted.
		TwitterSDK.posts.clear();

		TwitterHelper tw = TwitterHelper.getInstance();
		tw.shareText(activity, "hello", null);
		tw.shareText(activity, "hi", "/sdcard/c.png");
		tw.shareImage(activity, null, "#tag", "/sdcard/a.png");
		tw.shareLink(activity, "look", "page", "https://example.com", "/sdcard/b.png");
		// image and link need an image
		tw.shareImage(activity, "c", "#tag", "");
		tw.shareLink(activity, "c", "t", "https://example.com", null);
		// shareText with a null image gives "" in third place, and shareImage with null text gives
		// "" first; the last two shares are absent.
		assertEquals(List.of(Arrays.asList("hello", null, "", null), Arrays.asList("hi", null, "/sdcard/c.png", null),
				Arrays.asList("", "#tag", "/sdcard/a.png", null),
				Arrays.asList("look", "page", "/sdcard/b.png", "https://example.com")), TwitterSDK.posts);
	}
}
