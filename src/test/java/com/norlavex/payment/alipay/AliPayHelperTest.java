/*
 * Checks the two Alipay routes of the CN pay page after an EGLS sign-in. The app route calls the
 * Alipay SDK and passes its answer to the game as onHandlePay. With the server's web flag set, the
 * page instead closes and opens EglsBrowserAcitivity at the server's web pay URL for the order.
 */
package com.norlavex.payment.alipay;

import static com.norlavex.testing.SdkHost.call;
import static com.norlavex.testing.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norlavex.platform.R;
import com.norlavex.platform.payment.EglsPayActivity;
import com.norlavex.support.activities.EglsBrowserAcitivity;
import com.norlavex.testing.PayPage;
import com.norlavex.testing.SdkHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AliPayHelperTest {

	@After
	public void stop() {
		SdkHost.stop();
	}

	@Test
	public void appOrderGoesToAlipayAndAnUnpaidAnswerReachesTheGame() throws Exception {
		SdkHost.meta("egls_alipay_app_id", "2021000000000001");
		PayPage.signIn("EGLS", "CN");
		EglsPayActivity page = PayPage.open("");
		page.findViewById(R.id.ib_pay_alipay).performClick();
		// the served Alipay SDK (no Alipay app, no network here) answers with a status other than 9000
		assertTrue(waitFor(() -> call("onHandlePay") != null));
		// A status other than 9000 maps to code 2 with a null message. An order id still exists
		// because the server made the order before Alipay was called.
		assertEquals("onHandlePay 2 null", call("onHandlePay"));
		assertNotNull(SdkHost.server.getLastOrderId());
	}

	@Test
	public void webOrderOpensThePayPageInTheBrowser() throws Exception {
		PayPage.signIn("EGLS", "CN");
		SdkHost.server.setAliPayWeb(true);
		EglsPayActivity page = PayPage.open("");
		page.findViewById(R.id.ib_pay_alipay).performClick();
		// The pay page finishes once it has handed the order to the browser page.
		assertTrue(waitFor(page::isFinishing));
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(EglsBrowserAcitivity.class.getName(), browser.getComponent().getClassName());
		// The URL ends with /paycenter/ali/web?order= followed by the last order id, so the
		// browser shows the page for this order.
		assertTrue(browser.getStringExtra("url").endsWith("/paycenter/ali/web?order=" + SdkHost.server.getLastOrderId()));
	}
}
