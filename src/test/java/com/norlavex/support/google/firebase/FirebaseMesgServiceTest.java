/*
 * Initialises EglsBase with Firebase messaging meta-data for the icon, color and channel, and
 * waits for FirebaseHelper to be ready with a token. It then feeds FirebaseMesgService a message
 * built from an FCM-style bundle. The notification posted under id 0 must take its title and body
 * from the message and its icon, color and channel from the meta-data. With the meta-data removed,
 * a second message still posts a notification, but without a content intent.
 */
package com.norlavex.support.google.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.norlavex.support.R;
import com.norlavex.support.components.EglsBase;
import com.norlavex.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMesgServiceTest {

	@Test
	public void tokenAtStartAndNotificationFromMessage() throws Exception {
		// The icon and color are given as resource ids; the color id ends up as a resolved color
		// value in the notification, checked below.
		SdkHost.meta("com.google.firebase.messaging.default_notification_icon", R.drawable.egls_push_icon);
		SdkHost.meta("com.google.firebase.messaging.default_notification_color", R.color.egls_push_color);
		SdkHost.meta("com.google.firebase.messaging.default_notification_channel_id", "events");
		Activity activity = SdkHost.gameActivity();
		EglsBase.initActivity(activity, 100, 0, "1.0", "", result -> { });
		// Readiness and the token may come after initActivity returns, so the test polls.
		assertTrue(SdkHost.waitFor(() -> FirebaseHelper.getInstance().isReady()));
		assertNotNull(FirebaseHelper.getInstance().getToken());

		// The gcm.notification keys are what RemoteMessage exposes as the notification title and
		// body; campaign is a plain data entry.
		Bundle fcm = new Bundle();
		fcm.putString("from", "1234567890");
		fcm.putString("gcm.notification.title", "Event");
		fcm.putString("gcm.notification.body", "Double gold today");
		fcm.putString("campaign", "c1");
		FirebaseMesgService service = Robolectric.buildService(FirebaseMesgService.class).create().get();
		service.onMessageReceived(new RemoteMessage(fcm));

		// Both messages post under id 0, so the second notification is read from the same id as
		// the first.
		Notification n = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("Event", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Double gold today", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(0xFF3366CC, n.color);
		assertEquals(R.drawable.egls_push_icon, n.getSmallIcon().getResId());
		assertEquals("events", n.getChannelId());
		assertTrue(shadowOf(n.contentIntent).isActivityIntent());

		// An app without meta-data still gets the notification, with no content intent.
		for (ApplicationInfo info : new ApplicationInfo[]{service.getApplicationInfo(),
				shadowOf(service.getPackageManager()).getInternalMutablePackageInfo(service.getPackageName()).applicationInfo}) {
			// Meta-data is cleared on both the service's ApplicationInfo and the package manager's
			// copy, so neither lookup finds any.
			info.metaData = null;
		}
		service.onMessageReceived(new RemoteMessage(fcm));
		n = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("Event", n.extras.getString(Notification.EXTRA_TITLE));
		// Without meta-data, no content intent is attached.
		assertNull(n.contentIntent);
	}
}
