/*
 * Starts AdMob through EglsBase with a rewarded video unit from meta-data, then checks which ad
 * callbacks reach the SdkHost handler. start sets the meta-data, initialises the application and
 * activity, and clears the recorded calls just before initActivity. One test shows a loaded ad,
 * and the other uses a unit id that fails to load.
 */
package com.norlavex.support.google.admob;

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
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdMobHelperTest {

	private void start(String videoId) throws Exception {
		SdkHost.meta("google_admob_enable", true);
		SdkHost.meta("com.google.android.gms.ads.APPLICATION_ID", "ca-app-pub-3940256099942544~3347511713");
		SdkHost.meta("google_admob_video_id", videoId);
		Activity activity = SdkHost.gameActivity();
		EglsBase.initApplication(activity.getApplication());
		EglsBase.setSDKActionHandler(SdkHost.handler());
		// Cleared after the handler is set, so only ad callbacks from initActivity onward are
		// counted.
		SdkHost.calls.clear();
		EglsBase.initActivity(activity, 100, 0, "1.0", "", result -> { });
	}

	@Test
	public void loadedAdShowsRewardsAndCloses() throws Exception {
		start("ca-app-pub-3940256099942544/5224354917");
		// Runs pending main-thread work so the ad can load before showRewardAd.
		shadowOf(Looper.getMainLooper()).idle();
		// Cleared so that the reward log line found below comes from this showing.
		ShadowLog.clear();
		AdMobHelper.getInstance().showRewardAd();
		assertTrue(SdkHost.waitFor(() -> SdkHost.call("onAdClose") != null));
		// Exactly two calls, show then close, in that order.
		assertEquals(List.of("onAdShow", "onAdClose"), SdkHost.calls);
		assertTrue(ShadowLog.getLogsForTag("EglsSDK").stream()
				.anyMatch(l -> l.msg.equals("AdMobHelper -> RewardedVideoAdListener.onRewarded():amount = 1")));
	}

	@Test
	public void failedLoadIsAnAdError() throws Exception {
		start("no-such-unit");
		// The failed load is reported as onAdError, and showing afterwards gives a second
		// onAdError instead of a show.
		assertTrue(SdkHost.waitFor(() -> SdkHost.call("onAdError") != null));
		AdMobHelper.getInstance().showRewardAd();
		assertTrue(SdkHost.waitFor(() -> SdkHost.calls.size() == 2));
		assertEquals(List.of("onAdError", "onAdError"), SdkHost.calls);
	}
}
