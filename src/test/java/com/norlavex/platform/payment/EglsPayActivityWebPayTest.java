package com.norlavex.platform.payment;

import static com.norlavex.testing.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EglsPayActivityWebPayTest {

	@After
	public void stop() {
		SdkHost.stop();
	}

	/** Opens the pay page with the flag; returns the browser intent it starts. */
	private static Intent webPay(String flag) throws Exception {
		EglsPayActivity page = PayPage.open(flag);
		Intent[] next = new Intent[1];
		assertTrue(waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
		assertEquals(EglsBrowserAcitivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(page.isFinishing());
		return next[0];
	}

	@Test
	public void ecAndEbOrdersOpenTheBrowserOnTheCallbackUrl() throws Exception {
		PayPage.signIn("GOOGLE", "TW");
		String callback = "http://127.0.0.1:" + SdkHost.server.getPort() + "/paycenter/";
		Intent ec = webPay("TYPE_FLAG_EC");
		assertEquals(Action.Step.EC_WEB_PAY.ordinal(), ec.getIntExtra("clientAction", 0));
		assertEquals(callback + "ec/web?MerchantTradeNo=" + SdkHost.server.getLastOrderId() + "&TotalAmount=6&ItemName=gems60", ec.getStringExtra("url"));
		Intent eb = webPay("TYPE_FLAG_EB");
		assertEquals(Action.Step.EB_WEB_PAY.ordinal(), eb.getIntExtra("clientAction", 0));
		assertEquals(callback + "eb/web?OrderId=" + SdkHost.server.getLastOrderId() + "&TotalAmount=6&ItemName=gems60", eb.getStringExtra("url"));
	}
}
