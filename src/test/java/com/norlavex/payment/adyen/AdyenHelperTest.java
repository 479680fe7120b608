/*
 * Runs the Adyen flow from a signed-in ADYEN pay page. The page gets an order from the test server
 * and starts CheckoutActivity with a JSON paymentSession, and the checkout's result reaches the
 * game handler as onHandlePay. The CheckoutController paid flag picks success or cancel, and stop
 * resets it along with the host.
 */
package com.norlavex.payment.adyen;

import static com.norlavex.testing.SdkHost.call;
import static com.norlavex.testing.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.adyen.checkout.ui.CheckoutActivity;
import com.adyen.checkout.ui.CheckoutController;
import com.norlavex.platform.payment.EglsPayActivity;
import com.norlavex.testing.PayPage;
import com.norlavex.testing.SdkHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adyen: SDK token to the passport, its payment session back into the checkout, and the checkout's result. */
@RunWith(RobolectricTestRunner.class)
public class AdyenHelperTest {

	@Before
	public void signIn() throws Exception {
		PayPage.signIn("ADYEN", "");
	}

	@After
	public void stop() {
		CheckoutController.setPaid(false);
		SdkHost.stop();
	}

	@Test
	public void paidCheckoutFinishes() throws Exception {
		CheckoutController.setPaid(true);
		EglsPayActivity page = PayPage.open("");
		Intent checkout = SdkHost.runScreen(page);
		assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
		// the session the passport made for this order, carrying the SDK token
		JSONObject session = new JSONObject(checkout.getStringExtra("paymentSession"));
		// The order id inside the session must equal the server's last order, which ties the
		// checkout to this purchase.
		assertEquals(SdkHost.server.getLastOrderId(), session.getString("orderId"));
		assertTrue(session.getString("paymentSession").length() > 0);
		// Code 0 is success, and the pay page closes as well.
		assertTrue(waitFor(() -> call("onHandlePay 0") != null && page.isFinishing()));
	}

	@Test
	public void cancelledCheckoutIsACancel() throws Exception {
		SdkHost.runScreen(PayPage.open(""));
		// Without setPaid(true) the checkout ends unpaid, which is reported as code 1.
		assertTrue(waitFor(() -> call("onHandlePay 1") != null));
	}
}
