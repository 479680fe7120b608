/*
 * Runs the Gash route after a TW sign-in: opening the pay page makes an order, and runScreen
 * returns the started SdkActivity intent. The SdkActivity paid flag decides between code 0, with
 * the page finishing, and code 2.
 */
package com.norlavex.payment.gash;

import static com.norlavex.testing.SdkHost.call;
import static com.norlavex.testing.SdkHost.server;
import static com.norlavex.testing.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.gashpoint.gpclientsdk.SdkActivity;
import com.norlavex.platform.payment.EglsPayActivity;
import com.norlavex.testing.PayPage;
import com.norlavex.testing.SdkHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gash: the passport's "orderId|pin" order opens Gash's screen, whose result ends the purchase. */
@RunWith(RobolectricTestRunner.class)
public class GashHelperTest {

	@Before
	public void signIn() throws Exception {
		PayPage.signIn("GASH", "TW");
	}

	@After
	public void stop() {
		SdkActivity.setPaid(false);
		SdkHost.stop();
	}

	@Test
	public void paidOrderFinishes() throws Exception {
		SdkActivity.setPaid(true);
		EglsPayActivity page = PayPage.open("");
		Intent gash = SdkHost.runScreen(page);
		// COID carries the server's order id, and TOKEN carries the PIN part of the order answer.
		assertEquals(server.getLastOrderId(), gash.getStringExtra("COID"));
		assertTrue(gash.getStringExtra("TOKEN").startsWith("PIN"));
		assertTrue(waitFor(() -> call("onHandlePay 0") != null && page.isFinishing()));
	}

	@Test
	public void cancelledGashIsAnError() throws Exception {
		SdkHost.runScreen(PayPage.open(""));
		// An unpaid Gash screen reports 2, an error, where other channels report 1 for a cancel.
		assertTrue(waitFor(() -> call("onHandlePay 2") != null));
	}
}
