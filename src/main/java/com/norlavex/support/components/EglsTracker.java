/*
 * Lazily created singleton that forwards each custom event name and parameter map unchanged to
 * TalkingDataHelper, adding no filtering of its own.
 */
package com.norlavex.support.components;

import com.norlavex.support.talkingdata.TalkingDataHelper;

import java.util.Map;

/**
 * 自訂事件分發給已啟用的統計SDK.
 */
public final class EglsTracker {

	private static EglsTracker instance;

	private EglsTracker() {

	}

	public static synchronized EglsTracker getInstance() {
		if (instance == null) {
			instance = new EglsTracker();
		}
		return instance;
	}

	public void trackEventCustom(String eventName, Map<String, Object> params) {
		TalkingDataHelper.getInstance().trackEventCustom(eventName, params);
	}
}
