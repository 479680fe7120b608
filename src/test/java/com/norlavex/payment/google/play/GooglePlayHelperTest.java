/*
 * Exercises Google Play billing from a GOOGLE sign-in. The pay page makes an order, and the
 * BillingClient paid flag decides the purchase; a paid one is acknowledged, consumed and notified
 * to the server. Purchases in progress are kept in the google_play table of egls_payment.db, so
 * records counts what is left. The last test leaves one row there by letting the notify hang, then
 * restarts the process and expects the next pay page to finish it.
 */
package com.norlavex.payment.google.play;

import static com.norlavex.testing.SdkHost.call;
import static com.norlavex.testing.SdkHost.server;
import static com.norlavex.testing.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;

import com.android.billingclient.api.BillingClient;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.payment.EglsPayActivity;
import com.norlavex.support.base.Settings;
import com.norlavex.support.db.EglsDBManager;
import com.norlavex.testing.PayPage;
import com.norlavex.testing.SdkHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.ServerSocket;

/** Google Play pay: EGLS order, purchase, acknowledge, consume, notify; cancel; an unfinished purchase on the next start. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayHelperTest {
	@Before
	public void signedIn() throws Exception {
		SdkHost.meta("egls_google_public_key", "test-public-key");
		PayPage.signIn("GOOGLE", "");
	}

	@After
	public void stop() {
		BillingClient.setPaid(false);
		SdkHost.stop();
	}

	/** The app started again: the cached guest logs in by itself. */
	private void restart() throws Exception {
		// A new process and a cleared call log mean the profile and login answers checked below
		// come only from this start.
		SdkHost.newProcess();
		SdkHost.calls.clear();
		PayPage.game = Robolectric.buildActivity(Activity.class).setup();
		EglsPlatform.initActivity(PayPage.game.get(), "1.0", SdkHost.handler());
		// The profile must load before eglsLogin; the cached guest then signs in once the sign-in
		// screen is built from the intent the game started.
		assertTrue(waitFor(() -> call("onHandleProfile 0") != null));
		EglsPlatform.eglsLogin(1);
		Robolectric.buildActivity(EglsSignInActivity.class, shadowOf(PayPage.game.get()).getNextStartedActivity()).setup();
		assertTrue(waitFor(() -> call("onHandleLogin 0") != null));
	}

	/**
	 * Opens the table anew and closes both cursor and database, so repeated calls leave nothing
	 * open.
	 */
	private int records() {
		EglsDBManager db = new EglsDBManager(PayPage.game.get(), "egls_payment.db", "google_play");
		Cursor c = db.tableSelectAll();
		int n = c.getCount();
		c.close();
		db.closeDB();
		return n;
	}

	private static boolean logged(String msg) {
		// Matches by prefix on the EglsSDK tag, so a log line may carry more text after the given
		// start.
		return ShadowLog.getLogsForTag("EglsSDK").stream().anyMatch(l -> l.msg.startsWith(msg));
	}

	@Test
	public void paidPurchaseIsAcknowledgedConsumedAndNotified() throws Exception {
		BillingClient.setPaid(true);
		EglsPayActivity page = PayPage.open("");
		assertTrue(waitFor(() -> call("onHandlePay 0") != null && page.isFinishing()));
		assertTrue(server.isPaid(server.getLastOrderId()));
		assertTrue(logged("GooglePlayHelper -> onAcknowledgePurchaseResponse():OK"));
		assertTrue(logged("GooglePlayHelper -> onConsumeResponse():OK"));
		// Zero rows means a finished purchase is removed from the table.
		assertEquals(0, records());
	}

	@Test
	public void cancelledPurchaseIsOnCancel() throws Exception {
		EglsPayActivity page = PayPage.open("");
		assertTrue(waitFor(() -> call("onHandlePay 1") != null && page.isFinishing()));
		assertFalse(server.isPaid(server.getLastOrderId()));
		// A cancelled purchase leaves no row either.
		assertEquals(0, records());
	}

	@Test
	public void unfinishedPurchaseIsNotifiedOnNextStart() throws Exception {
		BillingClient.setPaid(true);
		// a host that takes the notify and never answers: the app is gone before it hears back
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			// the server answers the order only after the notify host is set
			synchronized (server) {
				PayPage.open("");
				Settings.passportHost = "127.0.0.1:" + silent.getLocalPort();
			}
			// The log line with the silent host's address shows the notify went there. With no
			// answer, the purchase stays recorded as one row.
			assertTrue(waitFor(() -> logged("GooglePlayHelper -> sendPurchaseNotify():notifyUrl = http://" + Settings.passportHost)));
			String order = server.getLastOrderId();
			assertEquals(1, records());

			// After the restart the same guest is signed in, and opening a pay page settles the
			// stored purchase: the old order becomes paid and the table empties.
			restart();
			PayPage.open("");
			assertTrue(waitFor(() -> call("onHandlePay 0") != null));
			assertTrue(server.isPaid(order));
			assertEquals(0, records());
		}
	}
}
