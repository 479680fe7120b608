/*
 * Robolectric test that enables TalkingData and the Facebook logger through SdkHost metadata,
 * sends stat types 1 through 12 via CallbackCenterUnity.sendExtraData, and checks the exact
 * TalkingDataGA event list plus two log lines under the EglsSDK tag.
 */
package com.alnenor.sdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlavex.testing.SdkHost;
import com.tendcloud.tenddata.TalkingDataGA;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CallbackCenterUnityExtraDataTest {

	@After
	public void tearDown() {
		// Stops the host after each test whatever the outcome.
		SdkHost.stop();
	}

	private static boolean logged(String text) {
		// Substring match over every logged message for the tag.
		return ShadowLog.getLogsForTag("EglsSDK").stream().anyMatch(l -> l.msg.contains(text));
	}

	@Test
	public void eachStatTypeReachesTheTrackerAndTheFacebookLogger() throws Exception {
		SdkHost.meta("talkingdata_enable", true);
		SdkHost.meta("talkingdata_app_id", "td1");
		SdkHost.meta("talkingdata_channel_id", "ch1");
		SdkHost.meta("facebook_logger_enable", true);
		SdkHost.meta("egls_pay_channel", "GOOGLE");
		SdkHost.meta("egls_facebook_app_id", "1234567890");
		UnityHost.init();
		// Events recorded during init are cleared so only the twelve sends count.
		TalkingDataGA.records.clear();
		for (int type = 1; type <= 12; type++) {
			CallbackCenterUnity.sendExtraData(type + "", "{\"stattype\":" + type + ",\"level\":\"12\",\"vipLevel\":\"3\"}");
		}
		// Eight events for twelve types: some types record nothing, and the repeated entry appears
		// in send order.
		assertEquals(Arrays.asList("onEvent(event_one_splash_image)", "onEvent(event_new_character)",
				"onEvent(event_one_splash_image)", "onEvent(event_level_12)", "onEvent(event_vip_3)",
				"onEvent(event_visit_shop)", "onEvent(event_tutorial_complete)", "onEvent(event_tutorial_start)"),
				TalkingDataGA.records);
		assertTrue(logged("logCompletedTutorialEvent():success = true"));
		assertTrue(logged("logSpentCreditsEvent():totalValue = 20.0"));

		TalkingDataGA.records.clear();
		// With level missing, type 4 produces no TalkingData event at all.
		CallbackCenterUnity.sendExtraData("4", "{\"stattype\":4,\"vipLevel\":\"3\"}");
		assertTrue(TalkingDataGA.records.isEmpty());
	}
}
