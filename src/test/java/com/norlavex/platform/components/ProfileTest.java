/*
 * Starts the SDK against SdkHost's server and checks the profile result. On success the passport
 * host becomes the server's address and the agreement and policy text arrive. With the server
 * stopped, onHandleProfile reports 2 and the host stays empty. The last test checks isOverVersion
 * on four version strings.
 */
package com.norlavex.platform.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlavex.support.base.Settings;
import com.norlavex.testing.SdkHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SDK start: the profile request names the passport host, agreement and policy. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@After
	public void tearDown() {
		SdkHost.stop();
	}

	@Test
	public void startLoadsProfile() throws Exception {
		int port = SdkHost.start().getPort();
		// Cleared so the wait below sees only contents loaded by this start.
		PayChannelConfig.agreementContent = null;
		PayChannelConfig.policyContent = null;
		EglsPlatform.initActivity(SdkHost.gameActivity(), "1.0", SdkHost.handler());
		assertTrue(SdkHost.waitFor(() -> SdkHost.call("onHandleProfile 0") != null));
		assertEquals("127.0.0.1:" + port, Settings.passportHost);
		assertTrue(SdkHost.waitFor(() -> PayChannelConfig.agreementContent != null && PayChannelConfig.policyContent != null));
		assertTrue(PayChannelConfig.agreementContent.startsWith("User agreement"));
		assertTrue(PayChannelConfig.policyContent.startsWith("Privacy policy"));
		assertEquals(0, PayChannelConfig.agreementType);
	}

	@Test
	public void serverDownReportsProfileError() throws Exception {
		SdkHost.start();
		// Stopped before initActivity so the profile request cannot reach the server.
		SdkHost.stop();
		EglsPlatform.initActivity(SdkHost.gameActivity(), "1.0", SdkHost.handler());
		assertTrue(SdkHost.waitFor(() -> SdkHost.call("onHandleProfile 2") != null));
		// Code 0 must not be reported as well.
		assertEquals(null, SdkHost.call("onHandleProfile 0"));
		assertEquals("", Settings.passportHost);
	}

	@Test
	public void overVersionComparesMajorFirst() {
		EglsPlatformHelper helper = EglsPlatformHelper.getInstance();
		// True for 3.9 and 4.7 and false for 4.8 and 5.0, so among these values the answer flips
		// between 4.7 and 4.8.
		assertTrue(helper.isOverVersion("3.9"));
		assertTrue(helper.isOverVersion("4.7"));
		assertEquals(false, helper.isOverVersion("4.8"));
		assertEquals(false, helper.isOverVersion("5.0"));
	}
}
