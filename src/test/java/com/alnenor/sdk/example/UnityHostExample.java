/*
 * Robolectric example that drives the SDK as a Unity game would: it starts SdkHost, sets the pay
 * channel metadata, initializes QilePlugin, signs in as guest, then starts a payment and taps the
 * Alipay button. Each step waits on an observable effect: the passport host in Settings, a message
 * in UnityPlayer.messages, an order id on SdkHost.server. Started activities are only recorded by
 * Robolectric, so screen builds each one by hand.
 */
package com.alnenor.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alnenor.sdk.game.CallbackCenterUnity;
import com.alnenor.sdk.open.QilePlugin;
import com.norlavex.platform.R;
import com.norlavex.support.base.Settings;
import com.norlavex.testing.SdkHost;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: what a Unity host does. Run with
 * mvn -B -q -f stubs/pom.xml install && mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void guestLoginThenPay() throws Exception {
		SdkHost.start();
		SdkHost.meta("egls_pay_channel", "EGLS");
		try {
			Activity game = SdkHost.gameActivity();
			// Set before any SDK call so currentActivity is the game activity from the start.
			UnityPlayer.currentActivity = game;
			QilePlugin.inst().init(game);
			// A non-empty passportHost is taken as the sign that init finished.
			SdkHost.waitFor(() -> !Settings.passportHost.isEmpty());

			CallbackCenterUnity.startLogin("LoginPanel", false);
			Activity signIn = screen();
			signIn.findViewById(R.id.btn_signin_guest).performClick();
			// Guest login counts as done once any message reaches UnityPlayer.messages; its
			// content is not checked.
			SdkHost.waitFor(() -> !UnityPlayer.messages.isEmpty());

			// Pay JSON carries money, product id, item name, user, role, order and zone ids.
			CallbackCenterUnity.startPay("p1", "{\"money\":\"6\",\"productid\":\"p1\",\"itemname\":\"60 gems\","
					+ "\"userid\":\"u1\",\"roleid\":\"r1\",\"orderid\":\"o1\",\"zoneid\":\"z1\"}");
			Activity pay = screen();
			pay.findViewById(R.id.ib_pay_alipay).performClick();
			SdkHost.waitFor(() -> SdkHost.server.getLastOrderId() != null);
			System.out.println("Alipay order placed: " + SdkHost.server.getLastOrderId());
			for (String[] m : UnityPlayer.messages) {
				System.out.println("Unity got " + String.join(" | ", m));
			}
		} finally {
			// Shuts the host down even when a wait or click fails.
			SdkHost.stop();
		}
	}

	/** The screen the SDK started last, brought up as Android would. */
	private static Activity screen() throws Exception {
		Intent[] next = new Intent[1];
		// Polls until Robolectric has recorded a started activity; the one-slot array lets the
		// lambda hand the Intent out.
		SdkHost.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
		// setup drives create, start and resume so views exist and can be clicked.
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}
}
