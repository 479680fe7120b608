/*
 * Turns on the Facebook SDK's app-event logging and initialises the platform with
 * facebook_logger_enable and an app id. It then calls each FacebookLogger method once and reads
 * the events back from the FacebookSDK.AppEvents log tag. The event names must come out in call
 * order. The purchase event must carry its value, currency and order id.
 */
package com.norlavex.support.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.testing.SdkHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Facebook app events of the game, logged through FacebookLogger after the SDK started it from the settings. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoggerTest {

	@After
	public void tearDown() {
		SdkHost.stop();
	}

	@Test
	public void gameEventsBecomeAppEvents() throws Exception {
		SdkHost.start();
		SdkHost.meta("facebook_logger_enable", true);
		SdkHost.meta("egls_pay_channel", "GOOGLE");
		SdkHost.meta("egls_facebook_app_id", "1234567890123");
		// Debug mode plus the APP_EVENTS behaviour make the SDK log each created event, and the
		// test reads the events only from those log lines.
		FacebookSdk.setIsDebugEnabled(true);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		EglsPlatform.initActivity(SdkHost.gameActivity(), "1.0", SdkHost.handler());

		FacebookLogger fb = EglsPlatform.getFacebookLogger();
		assertTrue(fb.isReady());
		fb.logCompletedRegistrationEvent("mail");
		fb.logAchievedLevelEvent("5");
		fb.logUnlockedAchievementEvent("first boss");
		fb.logCompletedTutorialEvent("t1", true);
		fb.logSpentCreditsEvent("c1", "gem", 20.0);
		fb.logInitiatedCheckoutEvent("o1", "product", 1, true, "USD", 0.99);
		fb.logPurchasedEvent(1, "product", "EG170000000000000001", "USD", BigDecimal.valueOf(0.99));
		fb.logPurchaseCancelledEvent(1, "product", "EG170000000000000002", "USD");

		List<String> names = new ArrayList<>();
		String purchase = null;
		// Picks the event name out of the JSON text in each log message.
		Pattern name = Pattern.compile("\"_eventName\":\"([^\"]+)\"");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
			Matcher m = name.matcher(item.msg);
			// Only messages starting with "Created app event" count, and the first name match in
			// each one is taken.
			if (item.msg.startsWith("Created app event") && m.find()) {
				names.add(m.group(1));
				// Keeps the whole message of the last purchase event for the value checks below.
				purchase = m.group(1).equals("fb_mobile_purchase") ? item.msg : purchase;
			}
		}
		// The cancelled purchase has no fb_mobile name and appears as
		// custom_purchase_cancelled_event.
		assertEquals(Arrays.asList("fb_mobile_complete_registration", "fb_mobile_level_achieved", "fb_mobile_achievement_unlocked",
				"fb_mobile_tutorial_completion", "fb_mobile_spent_credits", "fb_mobile_initiated_checkout", "fb_mobile_purchase",
				"custom_purchase_cancelled_event"), names);
		// The message is passed as the assertion text, so a failure shows the logged purchase
		// event.
		assertTrue(purchase, purchase.contains("\"_valueToSum\":0.99") && purchase.contains("\"fb_currency\":\"USD\"")
				&& purchase.contains("EG170000000000000001"));
	}
}
