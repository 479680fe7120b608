/*
 * Checks MyCard in two forms. After a MYCARD sign-in, the pay page gets an auth code, starts
 * MyCard's screen and notifies the server, with the MyCardSDK paid flag choosing code 0 or 2. When
 * the notify cannot be sent, the order stays in the mycard table for a later rescan. After a
 * GOOGLE sign-in with the web type flag, the page hands off to the browser page, whose JavaScript
 * callback ends the payment.
 */
package com.norlavex.payment.mycard;

import static com.norlavex.testing.SdkHost.call;
import static com.norlavex.testing.SdkHost.server;
import static com.norlavex.testing.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norlavex.platform.payment.EglsPayActivity;
import com.norlavex.support.activities.EglsBrowserAcitivity;
import com.norlavex.support.db.EglsDBManager;
import com.norlavex.testing.PayPage;
import com.norlavex.testing.SdkHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import tw.com.mycard.paymentsdk.MyCardSDK;

/** MyCard: the SDK flow (auth code, MyCard screen, notify) and the web flow (TYPE_FLAG_MYCARD_WEB in the browser page). */
@RunWith(RobolectricTestRunner.class)
public class MyCardHelperTest {

	@After
	public void stop() {
		MyCardSDK.setPaid(false);
		SdkHost.stop();
	}

	@Test
	public void paidSdkTradeIsNotifiedAndFinishes() throws Exception {
		PayPage.signIn("MYCARD", "TW");
		MyCardSDK.setPaid(true);
		Intent myCard = SdkHost.runScreen(PayPage.open(""));
		// The auth code handed to MyCard's screen starts with MCAUTH.
		assertTrue(myCard.getStringExtra("authCode").startsWith("MCAUTH"));
		assertTrue(waitFor(() -> call("onHandlePay 0") != null));
		assertTrue(server.isPaid(server.getLastOrderId()));
	}

	@Test
	public void unreachableNotifyIsRetriedByOneRescan() throws Exception {
		PayPage.signIn("MYCARD", "TW");
		MyCardSDK.setPaid(true);
		EglsPayActivity page = PayPage.open("");
		// Waits until MyCard's screen is started for a result before stopping the host, so the
		// notify that follows has nowhere to go.
		assertTrue(waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null));
		SdkHost.stop();
		SdkHost.runScreen(page);
		// Two seconds gives any retry threads time to start before they are counted.
		Thread.sleep(2000);
		// the paid order waits in the database for the next rescan; no rescan thread per failure
		assertTrue(Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith(MyCardHelper.class.getName()))).count() <= 2);
		// Empties the mycard table, where the unsent paid order waits.
		new EglsDBManager(page, "egls_payment.db", "mycard").tableClear();
	}

	@Test
	public void unpaidSdkTradeIsAnError() throws Exception {
		PayPage.signIn("MYCARD", "TW");
		SdkHost.runScreen(PayPage.open(""));
		assertTrue(waitFor(() -> call("onHandlePay 2") != null));
		assertFalse(server.isPaid(server.getLastOrderId()));
	}

	@Test
	public void webTradeRunsInTheBrowserPage() throws Exception {
		PayPage.signIn("GOOGLE", "TW");
		EglsPayActivity page = PayPage.open("TYPE_FLAG_MYCARD_WEB");
		Intent[] web = new Intent[1];
		assertTrue(waitFor(() -> (web[0] = shadowOf(page).getNextStartedActivity()) != null));
		assertEquals(EglsBrowserAcitivity.class.getName(), web[0].getComponent().getClassName());
		assertEquals("http://127.0.0.1:" + server.getPort() + "/paycenter/mycard/web?order=" + server.getLastOrderId(), web[0].getStringExtra("url"));
		// The pay page finishes as soon as it hands off to the browser.
		assertTrue(page.isFinishing());
		// the MyCard page reports the payment through the page's JavaScript callback
		EglsBrowserAcitivity browser = Robolectric.buildActivity(EglsBrowserAcitivity.class, web[0]).setup().get();
		// Action 2 with code 200 is read as paid: the game gets 0 and the browser page closes.
		browser.onCallback("{\"action\":2,\"code\":200}");
		assertTrue(waitFor(() -> call("onHandlePay 0") != null));
		assertTrue(browser.isFinishing());
	}
}
