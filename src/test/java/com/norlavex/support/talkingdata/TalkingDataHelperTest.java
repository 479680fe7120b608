/*
 * Checks that account calls and custom events reach TalkingData only when the manifest enables it.
 * Application init reads the app id and channel. After that, both the helper and the shared
 * tracker forward events, and the records list of the TalkingDataGA class holds each call in
 * order.
 */
package com.norlavex.support.talkingdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlavex.support.components.EglsBase;
import com.norlavex.support.components.EglsTracker;
import com.norlavex.testing.SdkHost;
import com.tendcloud.tenddata.TalkingDataGA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TalkingDataHelperTest {

	/**
	 * Init must come after the metadata, since it reads these three values.
	 */
	private static void init(boolean enable) throws Exception {
		SdkHost.meta("talkingdata_enable", enable);
		SdkHost.meta("talkingdata_app_id", "TD-APP");
		SdkHost.meta("talkingdata_channel_id", "egls");
		EglsBase.initApplication(RuntimeEnvironment.getApplication());
	}

	@Test
	public void accountsAndEventsReachTalkingData() throws Exception {
		TalkingDataGA.records.clear();
		init(true);
		TalkingDataHelper td = TalkingDataHelper.getInstance();
		// Type "2" produces setAccount followed by setAccountType TYPE2; type "9" below produces
		// setAccount alone.
		td.setAccount("2", "u-1");
		td.setAccount("9", "u-2");
		Map<String, Object> params = new HashMap<>();
		params.put("level", 3);
		td.trackEventCustom("boss", params);
		// Both an empty map and the tracker's null params give an onEvent call with no map.
		td.trackEventCustom("open", Collections.emptyMap());
		EglsTracker.getInstance().trackEventCustom("shop", null);
		assertEquals(Arrays.asList("init(TD-APP,egls)", "setAccount(u-1)", "setAccountType(u-1,TYPE2)", "setAccount(u-2)",
				"onEvent(boss,{level=3})", "onEvent(open)", "onEvent(shop)"), TalkingDataGA.records);
	}

	@Test
	public void disabledTalkingDataGetsNothing() throws Exception {
		init(false);
		// Cleared after init, so the check covers only the account and event calls.
		TalkingDataGA.records.clear();
		TalkingDataHelper.getInstance().setAccount("1", "u-3");
		EglsTracker.getInstance().trackEventCustom("shop", null);
		assertTrue(TalkingDataGA.records.isEmpty());
	}
}
