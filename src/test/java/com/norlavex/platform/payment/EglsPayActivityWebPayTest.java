/*
 * Checks that web-paid orders under the EC, EB and MyCard web flags make the pay page hand off to
 * EglsBrowserAcitivity with a URL on the SdkHost server. It also checks that a success callback
 * from that browser reaches the game handler. webPay opens the page with a flag, captures the
 * started browser intent, fetches its URL and compares the body with the latest order id. The test
 * then checks each intent's clientAction step and its exact URL.
 */
package com.norlavex.platform.payment;

import static com.norlavex.testing.SdkHost.call;
import static com.norlavex.testing.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norlavex.support.activities.EglsBrowserAcitivity;
import com.norlavex.support.base.Action;
import com.norlavex.testing.PayPage;
import com.norlavex.testing.SdkHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class EglsPayActivityWebPayTest {

	@After
	public void stop() {
		SdkHost.stop();
	}

	/** eglsPay with the flag; returns the browser intent the pay page starts, whose page shows the order. */
	private static Intent webPay(String flag) throws Exception {
		EglsPayActivity page = PayPage.open(flag);
		// A one-element array, so the polling lambda can store the intent it finds; a plain local
		// could not be assigned inside the lambda.
		Intent[] next = new Intent[1];
		assertTrue(waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
		assertEquals(EglsBrowserAcitivity.class.getName(), next[0].getComponent().getClassName());
		// The pay page finishes itself as soon as it hands off to the browser.
		assertTrue(page.isFinishing());
		// Each webPay call places a new order, so the order id in the page body is the one just
		// created.
		try (InputStream in = new URL(next[0].getStringExtra("url")).openStream()) {
			assertEquals("<html><body>Order " + SdkHost.server.getLastOrderId() + "</body></html>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		return next[0];
	}

	@Test
	public void myCardWebEcAndEbOrdersOpenTheBrowserOnTheOrderPageWhoseSuccessIsAPayment() throws Exception {
		PayPage.signIn("GOOGLE", "TW");
		// All three web URLs start with this loopback prefix and the server's port. The EC and EB
		// queries carry the order id, amount 6 and item gems60, while the MyCard URL carries only
		// the order id.
		String callback = "http://127.0.0.1:" + SdkHost.server.getPort() + "/paycenter/";
		Intent ec = webPay("TYPE_FLAG_EC");
		assertEquals(Action.Step.EC_WEB_PAY.ordinal(), ec.getIntExtra("clientAction", 0));
		assertEquals(callback + "ec/web?MerchantTradeNo=" + SdkHost.server.getLastOrderId() + "&TotalAmount=6&ItemName=gems60", ec.getStringExtra("url"));
		Intent eb = webPay("TYPE_FLAG_EB");
		assertEquals(Action.Step.EB_WEB_PAY.ordinal(), eb.getIntExtra("clientAction", 0));
		assertEquals(callback + "eb/web?OrderId=" + SdkHost.server.getLastOrderId() + "&TotalAmount=6&ItemName=gems60", eb.getStringExtra("url"));
		Intent myCard = webPay("TYPE_FLAG_MYCARD_WEB");
		assertEquals(Action.Step.MYCARD_WEB_PAY.ordinal(), myCard.getIntExtra("clientAction", 0));
		assertEquals(callback + "mycard/web?order=" + SdkHost.server.getLastOrderId(), myCard.getStringExtra("url"));

		// the EC page answers success through its script callback
		Robolectric.buildActivity(EglsBrowserAcitivity.class, ec).setup().get().onCallback("{\"action\":3,\"code\":200}");
		// Action 3 with code 200 counts as a successful payment and is reported to the game
		// handler as onHandlePay with result 0.
		assertNotNull(call("onHandlePay 0 "));
	}
}
