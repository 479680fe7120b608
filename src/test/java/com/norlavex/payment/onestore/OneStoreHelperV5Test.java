/*
 * Runs ONE store purchases after a ONESTORE KR sign-in. storeBound makes the package manager
 * report the store app and its service, binds the test InAppPurchaseService, and pauses and
 * resumes the game so that OneStoreHelperV5 binds it. The pay page then gets its purchase intent
 * from that service. The InAppPurchaseService paid flag decides between a consumed, notified
 * purchase and a cancel.
 */
package com.norlavex.payment.onestore;

import static com.norlavex.testing.SdkHost.call;
import static com.norlavex.testing.SdkHost.server;
import static com.norlavex.testing.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.norlavex.platform.payment.EglsPayActivity;
import com.norlavex.testing.PayPage;
import com.norlavex.testing.SdkHost;
import com.onestore.extern.iap.InAppPurchaseService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ONE store (KR): EGLS order, purchase intent from the bound store service, result, consume, notify. */
@RunWith(RobolectricTestRunner.class)
public class OneStoreHelperV5Test {

	@Before
	public void storeBound() throws Exception {
		SdkHost.meta("egls_onestore_app_id", "OA00712345");
		PayPage.signIn("ONESTORE", "KR");
		// the ONE store app is installed; the game comes back to the front and binds its service
		Application app = RuntimeEnvironment.getApplication();
		// The package, the service class and the action filter are registered so that the bind
		// intent resolves to this service.
		ComponentName store = new ComponentName("com.skt.skaf.OA00018282", "com.onestore.extern.iap.InAppPurchaseService");
		PackageInfo storeApp = new PackageInfo();
		storeApp.packageName = store.getPackageName();
		shadowOf(app.getPackageManager()).installPackage(storeApp);
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
		shadowOf(app.getPackageManager()).addIntentFilterForService(store, new IntentFilter("com.onestore.extern.iap.InAppPurchaseService.ACTION"));
		// A bindService to this component gets the binder of a service built here, so the helper
		// talks to the test store in the same process.
		shadowOf(app).setComponentNameAndServiceForBindService(store, Robolectric.setupService(InAppPurchaseService.class).onBind(null));
		// Pause then resume brings the game back to the front, and the wait below needs the helper
		// to have bound by then.
		PayPage.game.pause().resume();
		assertTrue(waitFor(() -> OneStoreHelperV5.getInstance().getIInAppPurchaseService() != null));
	}

	@After
	public void stop() {
		InAppPurchaseService.setPaid(false);
		SdkHost.stop();
	}

	@Test
	public void paidPurchaseIsConsumedAndNotified() throws Exception {
		InAppPurchaseService.setPaid(true);
		EglsPayActivity page = PayPage.open("");
		Intent purchase = SdkHost.runScreen(page);
		// developerPayload carries the server's order id, so the store result can be matched to
		// the EGLS order.
		assertEquals("gems60", purchase.getStringExtra("productId"));
		assertEquals(server.getLastOrderId(), purchase.getStringExtra("developerPayload"));
		assertTrue(waitFor(() -> call("onHandlePay 0") != null && page.isFinishing()));
		assertTrue(server.isPaid(server.getLastOrderId()));
		// consumed: nothing left to recover
		assertTrue(OneStoreHelperV5.getInstance().getIInAppPurchaseService().getPurchases(5, "", "inapp", "").getStringArrayList("productIdList").isEmpty());
	}

	@Test
	public void cancelledPurchaseIsACancel() throws Exception {
		SdkHost.runScreen(PayPage.open(""));
		assertTrue(waitFor(() -> call("onHandlePay 1") != null));
		// A cancel reports code 1, and the server's order stays unpaid.
		assertFalse(server.isPaid(server.getLastOrderId()));
	}
}
