/*
 * Starts Adjust through EglsBase.initApplication from meta-data and checks what the Adjust SDK
 * produces: a session, then a plain event, then a purchase event, in that order. Before
 * initialisation the package handler is swapped for a dynamic proxy. The packages are therefore
 * collected in a list instead of being sent.
 */
package com.norlavex.support.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.adjust.sdk.ActivityKind;
import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IPackageHandler;
import com.norlavex.support.components.EglsBase;
import com.norlavex.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Adjust started from the manifest settings; its packages are caught where the SDK would send them. */
@RunWith(RobolectricTestRunner.class)
public class AdjustHelperTest {

	@Test
	public void sessionAndEventsReachAdjust() throws Exception {
		// normal permissions are granted on install
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
		// A copy-on-write list, because the proxy may add to it from another thread while the test
		// thread polls its size.
		List<ActivityPackage> sent = new CopyOnWriteArrayList<>();
		// Turns off the install referrer lookup before Adjust starts.
		AdjustFactory.setTryInstallReferrer(false);
		// Every interface method returns null, and only addPackage records anything.
		AdjustFactory.setPackageHandler((IPackageHandler) Proxy.newProxyInstance(IPackageHandler.class.getClassLoader(),
				new Class<?>[]{IPackageHandler.class}, (p, m, args) -> {
					if (m.getName().equals("addPackage")) {
						sent.add((ActivityPackage) args[0]);
					}
					return null;
				}));
		// These entries enable Adjust, give its app token and the sandbox environment, and name
		// the event token used for purchases.
		SdkHost.meta("adjust_enable", true);
		SdkHost.meta("adjust_app_token", "abcdefghijkl");
		SdkHost.meta("adjust_app_environment", "sandbox");
		SdkHost.meta("adjust_iap_event_token", "pay123");

		EglsBase.initApplication(RuntimeEnvironment.getApplication());
		assertTrue(AdjustHelper.getInstance().isReady());
		ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
		AdjustHelper.getInstance().trackEvent("lvl123");
		AdjustHelper.getInstance().trackEventPurchase("0.99", "EG170000000000000001");
		game.pause();

		// Waits for at least three packages, since more may arrive; only the first three are
		// checked.
		assertTrue(SdkHost.waitFor(() -> sent.size() >= 3));
		assertEquals(ActivityKind.SESSION, sent.get(0).getActivityKind());
		assertEquals("lvl123", sent.get(1).getParameters().get("event_token"));
		ActivityPackage purchase = sent.get(2);
		assertEquals("pay123", purchase.getParameters().get("event_token"));
		// trackEventPurchase is given no currency, yet USD is sent, and the revenue string "0.99"
		// arrives as 0.99.
		assertEquals("USD", purchase.getParameters().get("currency"));
		assertEquals(0.99, Double.parseDouble(purchase.getParameters().get("revenue")), 1e-9);
	}
}
