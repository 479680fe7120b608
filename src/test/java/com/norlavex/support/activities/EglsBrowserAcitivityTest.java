/*
 * Exercises EglsBrowserAcitivity directly. open builds it with a clientAction step and a fixed
 * page URL, and back sends a back key press. The single test covers the page load and the
 * JavaScript bridge, then callbacks reported as onHandlePay, then the back confirmation dialog for
 * a payment step. Last comes the app rating step, where back finishes with a result code and no
 * dialog.
 */
package com.norlavex.support.activities;

import static com.norlavex.testing.SdkHost.call;
import static com.norlavex.testing.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.support.R;
import com.norlavex.support.base.Action;
import com.norlavex.testing.SdkHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class EglsBrowserAcitivityTest {
	/**
	 * Any URL serves here, because the shadow WebView only records what was asked to load.
	 */
	private static final String PAGE = "https://pay.example.com/ec?MerchantTradeNo=EG1";

	@After
	public void stop() {
		SdkHost.stop();
	}

	private static EglsBrowserAcitivity open(Action.Step step) {
		// clientAction carries the ordinal of an Action.Step, and the browser chooses its
		// behaviour from that step.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EglsBrowserAcitivity.class)
				.putExtra("clientAction", step.ordinal()).putExtra("url", PAGE);
		return Robolectric.buildActivity(EglsBrowserAcitivity.class, intent).setup().get();
	}

	private static void back(EglsBrowserAcitivity browser) {
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void payPageLoadsAnswersThroughJavaScriptAndAsksBeforeLeaving() throws Exception {
		SdkHost.start();
		// initActivity registers the SdkHost handler, which is where the onHandlePay calls checked
		// below are recorded.
		EglsPlatform.initActivity(SdkHost.gameActivity(), "1.0", SdkHost.handler());
		EglsBrowserAcitivity browser = open(Action.Step.EC_WEB_PAY);
		ShadowWebView web = shadowOf((WebView) browser.findViewById(R.id.wv_browser));
		assertEquals(PAGE, web.getLastLoadedUrl());
		// The activity itself is registered as the EglsBrowserCallback JavaScript interface, so
		// page scripts call its onCallback.
		assertEquals(browser, web.getJavascriptInterface("EglsBrowserCallback"));
		// A followed link is loaded in the same WebView; passing a null WebView to the client is
		// enough for that here.
		web.getWebViewClient().shouldOverrideUrlLoading(null, "https://pay.example.com/ec/card");
		assertEquals("https://pay.example.com/ec/card", web.getLastLoadedUrl());
		browser.onCallback("{\"action\":3,\"code\":200}");
		assertTrue(browser.isFinishing());
		assertNotNull(call("onHandlePay 0 "));

		browser = open(Action.Step.EB_WEB_PAY);
		// Action 4 with code 202 is reported as result 2 with a null message.
		browser.onCallback("{\"action\":4,\"code\":202}");
		assertNotNull(call("onHandlePay 2 null"));

		// back asks first: "cancel" stays on the page, "confirm" leaves it as a cancelled payment
		browser = open(Action.Step.EB_WEB_PAY);
		back(browser);
		// The negative button keeps the page. Idling the main looper runs any posted work before
		// checking that the page did not finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(browser.isFinishing());
		back(browser);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming reports the payment as cancelled, with result 1.
		assertTrue(waitFor(() -> call("onHandlePay 1 null") != null));
		assertTrue(browser.isFinishing());

		// The rating step asks nothing: back finishes at once and sets the ordinal of
		// APP_RATING_FINISH as the result code.
		browser = open(Action.Step.APP_RATING);
		back(browser);
		assertEquals(Action.Step.APP_RATING_FINISH.ordinal(), shadowOf(browser).getResultCode());
		assertTrue(browser.isFinishing());
	}
}
