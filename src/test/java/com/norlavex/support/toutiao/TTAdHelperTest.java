/*
 * Shows a rewarded video through the Toutiao ad helper and checks that the game's handler gets
 * onAdShow and then onAdClose. It also checks the log lines from the download and reward
 * listeners. Init reads the enable flag and app id from the manifest, and the handler has to be
 * set before the ad is shown.
 */
package com.norlavex.support.toutiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norlavex.support.components.EglsBase;
import com.norlavex.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TTAdHelperTest {

	@Test
	public void rewardedVideoShowsRewardsAndCloses() throws Exception {
		SdkHost.meta("tt_csj_enable", true);
		SdkHost.meta("tt_csj_app_id", 5001234);
		Activity activity = SdkHost.gameActivity();
		EglsBase.initApplication(activity.getApplication());
		EglsBase.initActivity(activity, 100, 0, "1.0", "", result -> { });
		EglsBase.setSDKActionHandler(SdkHost.handler());
		// Recorded calls and logs are cleared here, so the checks below see only this ad.
		SdkHost.calls.clear();
		ShadowLog.clear();

		TTAdHelper.getInstance().showRewardAd("945000001", "coin", 30, "user-1", 1, "extra");
		// The ad runs asynchronously, so the test polls until the close arrives.
		assertTrue(SdkHost.waitFor(() -> SdkHost.call("onAdClose") != null));
		// Exactly two handler calls, in this order.
		assertEquals(List.of("onAdShow", "onAdClose"), SdkHost.calls);

		List<String> logs = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EglsSDK")) {
			logs.add(item.msg);
		}
		assertTrue(logs.contains("TTAdHelper -> TTAppDownloadListener.onIdle()"));
		assertTrue(logs.contains("TTAdHelper -> TTAppDownloadListener.onDownloadActive():currBytes = 524288"));
		// The reward listener logs the 30 and "coin" passed to showRewardAd.
		assertTrue(logs.contains("TTAdHelper -> RewardAdInteractionListener.onRewardVerify():rewardAmount = 30"));
		assertTrue(logs.contains("TTAdHelper -> RewardAdInteractionListener.onRewardVerify():rewardName = coin"));
	}
}
