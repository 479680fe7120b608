// Stand-in for Firebase messaging (see FirebaseInstanceId): a message read from its FCM bundle.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	public static class Notification {
		private final String title;
		private final String body;

		Notification(String title, String body) {
			this.title = title;
			this.body = body;
		}

		public String getTitle() {
			return title;
		}

		public String getBody() {
			return body;
		}
	}

	private final String from;
	private final Map<String, String> data = new HashMap<>();
	private final Notification notification;

	/** Keys: "from", "gcm.notification.title", "gcm.notification.body"; other plain keys are data. */
	public RemoteMessage(Bundle bundle) {
		from = bundle.getString("from");
		for (String key : bundle.keySet()) {
			// Firebase also leaves out message_type, collapse_key and non-string values, which
			// this stub puts in the data map, with non-strings as null.
			if (!key.equals("from") && !key.startsWith("gcm.") && !key.startsWith("google.")) {
				data.put(key, bundle.getString(key));
			}
		}
		String title = bundle.getString("gcm.notification.title");
		String body = bundle.getString("gcm.notification.body");
		notification = title == null && body == null ? null : new Notification(title, body);
	}

	public String getFrom() {
		return from;
	}

	public Map<String, String> getData() {
		return data;
	}

	public Notification getNotification() {
		return notification;
	}
}
