// Stand-in for TalkingData Game Analytics (vendor SDK, not served): records each call in memory and prints it.
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TalkingDataGA {
	/** The calls received, in order, for the example and tests to read. */
	public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());

	static void record(String call) {
		System.out.println("TalkingData -> " + call);
		records.add(call);
	}

	public static void init(Context context, String appId, String channelId) {
		record("init(" + appId + "," + channelId + ")");
	}

	public static void onEvent(String eventId) {
		record("onEvent(" + eventId + ")");
	}

	public static void onEvent(String eventId, Map<String, Object> parameters) {
		record("onEvent(" + eventId + "," + parameters + ")");
	}
}
