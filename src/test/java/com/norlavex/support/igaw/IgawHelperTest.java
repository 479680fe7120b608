/*
 * Checks that, with the publishing area set to KR, application init starts AdBrix with the
 * manifest key. It also checks that a purchase with a numeric price reaches AdBrix as one purchase
 * record, while a non-numeric price sends nothing.
 */
package com.norlavex.support.igaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.igaworks.v2.core.AdBrixRm;
import com.norlavex.support.components.EglsBase;
import com.norlavex.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IgawHelperTest {

	@Test
	public void krPurchaseReachesAdBrix() throws Exception {
		SdkHost.meta("igaw_enable", true);
		SdkHost.meta("egls_publishment_area", "KR");
		SdkHost.meta("AdBrixRmAppKey", "abx-key");
		SdkHost.meta("AdBrixRmSecretKey", "abx-secret");
		// Records are cleared before init, so the check below sees only this init.
		AdBrixRm.records.clear();
		EglsBase.initApplication(RuntimeEnvironment.getApplication());
		assertTrue(AdBrixRm.records.contains("initializeSdk(abx-key)"));

		// Cleared again, so only the purchase calls are counted.
		AdBrixRm.records.clear();
		IgawHelper.getInstance().trackEventPurchase("1100", "ORDER-1", "gem_100", "100 Gems");
		// a price that is not a number sends nothing
		IgawHelper.getInstance().trackEventPurchase("free", "ORDER-2", "gem_100", "100 Gems");
		assertEquals(1, AdBrixRm.records.size());
		// The string price "1100" arrives as 1100.0, the quantity is 1 and the discount is 0.0,
		// and the currency is KR_KRW under the KR area set above.
		assertEquals("purchase(ORDER-1,[{productId=gem_100, productName=100 Gems, price=1100.0, quantity=1, discount=0.0, currency=KR_KRW,"
				+ " category={category1=iap}, attrs={type=normal}}],0.0,0.0,MobilePayment,{attrs={quantity=1}})", AdBrixRm.records.get(0));
	}
}
