/*
 * Starts the platform on a game activity and takes its web view, then checks three things. The
 * view is bound to the game as a script interface. A link on the loaded site stays in the view
 * while a link to another site opens in a browser. A page alert shows as a dialog whose
 * confirmation reaches the page's JsResult.
 */
package com.norlavex.support.views;

import static com.norlavex.testing.SdkHost.call;
import static com.norlavex.testing.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.JsResult;

import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.testing.SdkHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class EglsWebViewTest {

	@After
	public void stop() {
		SdkHost.stop();
	}

	@Test
	public void portalViewKeepsItsLinksCallsTheGameAndShowsAlerts() throws Exception {
		// The host is started first, and the @After method stops it.
		SdkHost.start();
		SdkHost.meta("egls_publishment_area", "KR");
		Activity game = SdkHost.gameActivity();
		EglsPlatformHelper.getInstance().initApplication(game.getApplication());
		EglsPlatform.initActivity(game, "1.0", SdkHost.handler());
		// The profile callback with 0 marks the end of init, so the web view exists from here on.
		assertTrue(waitFor(() -> call("onHandleProfile 0") != null));
		EglsWebView view = (EglsWebView) EglsPlatformHelper.getInstance().getWebView();
		ShadowWebView web = shadowOf(view);
		// the page's script reaches the game activity as "EGLSH5Interface"
		assertEquals(game, web.getJavascriptInterface("EGLSH5Interface"));
		assertTrue(view.getSettings().getJavaScriptEnabled());

		EglsPlatformHelper.getInstance().loadUrl("https://portal.example.com/");
		// The client takes over both URLs, and the last two checks show where each one went.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://portal.example.com/event"));
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://ads.example.net/"));
		// another site opens in a browser, away from the game's interface
		assertEquals("https://portal.example.com/event", web.getLastLoadedUrl());
		assertEquals("https://ads.example.net/", shadowOf(game).getNextStartedActivity().getDataString());

		// A one-element array, so the lambda can write the answer back.
		boolean[] answered = new boolean[1];
		// The JsResult records whether the page was confirmed or cancelled.
		JsResult result = new JsResult(r -> answered[0] = r.getResult());
		assertTrue(web.getWebChromeClient().onJsAlert(view, "https://portal.example.com/event", "Reward sent", result));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Reward sent", shadowOf(alert).getMessage().toString());
		// Tapping OK on the dialog confirms the result.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Dismissal can lag behind the click, so the test polls until the dialog is gone.
		assertTrue(waitFor(() -> !alert.isShowing()));
		// the page's script goes on only once the alert is confirmed
		assertTrue(answered[0]);
	}
}
