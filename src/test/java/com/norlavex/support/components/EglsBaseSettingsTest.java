/*
 * Checks that EglsBase.initApplication derives its pay-channel flags, publishment-area flags and
 * Settings values from meta-data set through SdkHost.meta. Each initApplication call reads the
 * current meta-data, so changing a value and initialising again switches the flags.
 */
package com.norlavex.support.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlavex.support.base.Settings;
import com.norlavex.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EglsBaseSettingsTest {

	@Test
	public void payAndPublishmentFlagsFollowTheSettings() throws Exception {
		SdkHost.meta("egls_pay_channel", "GOOGLE");
		SdkHost.meta("egls_publishment_area", "TW");
		SdkHost.meta("egls_cp_game", true);
		EglsBase.initApplication(RuntimeEnvironment.getApplication());
		// GOOGLE and TW turn on one pay flag and one area flag, and every other pay and area flag
		// checked stays false.
		assertTrue(EglsBase.isGooglePay() && EglsBase.isTWPublishment() && EglsBase.isCPGame());
		assertFalse(EglsBase.isEglsPay() || EglsBase.isMycardPay() || EglsBase.isOneStorePay() || EglsBase.isGashPay() || EglsBase.isAdyenPay());
		assertFalse(EglsBase.isCNPublishment() || EglsBase.isKRPublishment());

		SdkHost.meta("egls_pay_channel", "ONESTORE");
		// An empty area turns off every area flag checked, including TW from the earlier round.
		SdkHost.meta("egls_publishment_area", "");
		EglsBase.initApplication(RuntimeEnvironment.getApplication());
		assertTrue(EglsBase.isOneStorePay());
		assertFalse(EglsBase.isGooglePay() || EglsBase.isTWPublishment() || EglsBase.isKRPublishment() || EglsBase.isCNPublishment());
	}

	@Test
	public void missingOrNumericValuesGetUsableDefaults() throws Exception {
		// An empty currency falls back to USD, and the numeric QQ app id is read back as its
		// decimal string "1101234567".
		SdkHost.meta("egls_pay_currency", "");
		SdkHost.meta("egls_qq_app_id", 1101234567);
		EglsBase.initApplication(RuntimeEnvironment.getApplication());
		assertEquals("USD", Settings.eglsPayCurrency);
		assertEquals("1101234567", Settings.qqAppId);
		// Settings not given in meta-data default to -1 for eglsPlatformServer and to an empty
		// string for alipayAppId.
		assertEquals(-1, Settings.eglsPlatformServer);
		assertEquals("", Settings.alipayAppId);
	}
}
