/*
 * Checks CallbackCenterUnity.startPay. A JSON order with all seven keys opens EglsPayActivity with
 * amount, product and a comma-joined cpOrderInfo. A missing key shows a toast, and input that is
 * not JSON does nothing. With Google Play as channel and a guest signed in, the pay page is run,
 * and Unity gets PaySuccess or PayFail on MainCamera depending on the BillingClient paid flag,
 * which tearDown resets.
 */
package com.alnenor.sdk.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.norlavex.platform.payment.EglsPayActivity;
import com.norlavex.testing.SdkHost;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallbackCenterUnityPayTest {

	/**
	 * userid, roleid, orderid, zoneid and productid end up in cpOrderInfo in that order, giving
	 * u1,r1,o1,z1,p1.
	 */
	private static final String INFO = "{\"money\":\"6\",\"productid\":\"p1\",\"itemname\":\"60 gems\","
			+ "\"userid\":\"u1\",\"roleid\":\"r1\",\"orderid\":\"o1\",\"zoneid\":\"z1\"}";

	@After
	public void tearDown() {
		BillingClient.setPaid(false);
		SdkHost.stop();
	}

	@Test
	public void allSevenKeysOpenThePayPageWithTheGameIdsAsExtraData() throws Exception {
		UnityHost.init();
		CallbackCenterUnity.startPay("p1", INFO);
		Intent pay = UnityHost.idle();
		assertEquals("com.norlavex.platform.payment.EglsPayActivity", pay.getComponent().getClassName());
		assertEquals("6", pay.getStringExtra("amount"));
		assertEquals("p1", pay.getStringExtra("productId"));
		assertEquals("60 gems", pay.getStringExtra("productName"));
		assertEquals("u1,r1,o1,z1,p1", pay.getStringExtra("cpOrderInfo"));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void aMissingKeyShowsTheToastAndBadJsonDoesNothing() throws Exception {
		UnityHost.init();
		// Renaming zoneid to zone leaves six keys, so no page opens and the toast says the extra
		// data must not be empty.
		CallbackCenterUnity.startPay("p1", INFO.replace("\"zoneid\"", "\"zone\""));
		assertNull(UnityHost.idle());
		assertEquals("参数不正确,extdata不能为空", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// A query-style string is not JSON: no page opens and no toast shows.
		CallbackCenterUnity.startPay("p1", "money=6&productid=p1");
		assertNull(UnityHost.idle());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void aGooglePlayPurchaseSendsPaySuccessWithTheOrderAndACancelPayFail() throws Exception {
		SdkHost.meta("egls_pay_channel", "GOOGLE");
		SdkHost.meta("egls_google_public_key", "test-public-key");
		SdkHost.meta("egls_platform_server", 0);
		UnityHost.init();
		CallbackCenterUnity.startLogin("LoginPanel", false);
		UnityHost.guestLogin();

		BillingClient.setPaid(true);
		String[] paid = pay();
		// The PaySuccess payload is the server's order id followed by |GOOGLE. On PayFail the
		// order part is empty, which leaves |GOOGLE.
		assertArrayEquals(new String[]{"MainCamera", "PaySuccess", SdkHost.server.getLastOrderId() + "|GOOGLE"}, paid);
		BillingClient.setPaid(false);
		assertArrayEquals(new String[]{"MainCamera", "PayFail", "|GOOGLE"}, pay());
	}

	/** startPay, the pay page the SDK opens; returns the message Unity gets. */
	private static String[] pay() throws Exception {
		// Counting before the call lets pay return only the message this payment produced, while
		// earlier messages stay in the list.
		int before = UnityPlayer.messages.size();
		CallbackCenterUnity.startPay("p1", INFO);
		// The pay intent the bridge started is built into a running activity so that the purchase
		// actually runs.
		Robolectric.buildActivity(EglsPayActivity.class, UnityHost.idle()).setup();
		assertTrue(SdkHost.waitFor(() -> UnityPlayer.messages.size() > before));
		return UnityPlayer.messages.get(before);
	}
}
