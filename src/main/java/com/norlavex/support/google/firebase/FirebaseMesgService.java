/*
 * Handles Firebase messaging events. A new token is stored on FirebaseHelper. An incoming message
 * is logged, and if it has a notification part it is shown as a system notification; data-only
 * messages are only logged. sendNotification takes the icon, accent color and (on Android O and
 * later) the channel from the manifest metadata or from named resources. It always posts with id
 * 0, so each new notification replaces the one before it.
 */
package com.norlavex.support.google.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.ResUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMesgService extends FirebaseMessagingService {

	/**
	 * 注册新的device token 到服务器上
	 */
	@Override
	public void onNewToken(String token) {
		LogUtil.debug("FirebaseMesgService -> onNewToken():token = " + token);
		FirebaseHelper.getInstance().setToken(token);
		sendRegistrationToServer(token);
	}

	private void sendRegistrationToServer(String token) {
    }

	/**
	 * 通知回调
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		LogUtil.debug("FirebaseMesgService -> onMessageReceived():from = " + remoteMessage.getFrom());

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			LogUtil.debug("FirebaseMesgService -> onMessageReceived():data = " + remoteMessage.getData());
		}

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			String title = remoteMessage.getNotification().getTitle();
			String body = remoteMessage.getNotification().getBody();
			LogUtil.debug("FirebaseMesgService -> onMessageReceived():title = " + title);
			LogUtil.debug("FirebaseMesgService -> onMessageReceived():text = " + body);
			// Passing icon 0 makes the three-argument overload use the egls_push_icon drawable.
			sendNotification(title, body);
		}
	}

	/**
	 * 設定Ticker Message 的Notification圖示
	 */
	private void sendNotification(String title, String body) {
		sendNotification(title, body, 0);
	}

	/** 設定Ticker Message 的通知 */
	private void sendNotification(String title, String body, int iconId) {

		boolean isNoActivity;

		// A tap intent is attached only when the application metadata exists; a null metadata
		// bundle, or a NullPointerException while reading it, leaves the notification without one.
		try {
			if (getApplicationInfo().metaData == null) {
				isNoActivity = true;
			} else {
				isNoActivity = false;
			}
		} catch (NullPointerException e) {
			
			isNoActivity = true;
		}

		// FLAG_ONE_SHOT lets this launch intent be sent only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, AppUtil.getLaunchIntent(this, getPackageName()),
				PendingIntent.FLAG_ONE_SHOT);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// A null or empty title or body becomes an empty string.
		if (FormatUtil.isEmpty(title)) {
			
			title = "";
		}

		if (FormatUtil.isEmpty(body)) {
			
			body = "";
		}

		if (iconId <= 0) {
			
			iconId = ResUtil.getDrawableId(this, "egls_push_icon");
		}

		// The metadata color wins when non-zero; otherwise the egls_push_color resource is used,
		// and the value is then resolved as a color resource id.
		int colorValue = 0;
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			if (bundle != null) {
				colorValue = bundle.getInt("com.google.firebase.messaging.default_notification_color", 0);
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (colorValue == 0) {
			colorValue = ResUtil.getColorId(this, "egls_push_color");
		}
		int color = getResources().getColor(colorValue);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(iconId)
				.setContentTitle(title)
				.setContentText(body)
				.setColor(Color.argb(
						(color & 0xff000000) >>> 24,
						(color & 0x00ff0000) >> 16,
						(color & 0x0000ff00) >> 8,
						(color & 0x000000ff)))
				.setAutoCancel(true)
				.setSound(defaultSoundUri);

		if (!isNoActivity) {
			notificationBuilder.setContentIntent(pendingIntent);
		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);

		// Notification channels exist only from Android O on; older versions skip this block.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//Create Channel ID

			String channelId = "";
			try {
				ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				Bundle bundle = ai.metaData;
				if (bundle != null) {
					channelId = bundle.getString("com.google.firebase.messaging.default_notification_channel_id", "");
				}

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// With no channel id in the metadata, no channel is created and none is set on the
			// builder.
			if (!FormatUtil.isEmpty(channelId)) {
				NotificationChannel fcmChannel = new NotificationChannel(channelId,
						"", //Channelname
						NotificationManager.IMPORTANCE_DEFAULT);

				notificationManager.createNotificationChannel(fcmChannel);
				notificationBuilder.setChannelId(channelId);
			}
		}
		
		notificationManager.notify(0, notificationBuilder.build());

	}
}
