/*
 * Drives CRSignInActivity from the sign-in page; the tap helper presses btn_signin_cr and builds
 * the activity that press starts. The test covers link handling in the WebView, back as a cancel,
 * and three answers from the page script. It checks the onHandleLogin strings recorded by the
 * SdkHost handler and, on success, the account held by EglsPlatformHelper.
 */
package com.norlavex.support.crunchyroll;

import static com.norlavex.testing.SdkHost.call;
import static com.norlavex.testing.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.platform.model.OrderInfo;
import com.norlavex.testing.SdkHost;
import com.norlavex.testing.SignInPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CRSignInActivityTest {
	/**
	 * CANCEL and ERROR report the same fields and differ only in the message inside the trailing
	 * JSON.
	 */
	private static final String CANCEL = "onHandleLogin 2 null null 6 null {\"type\":\"CR\",\"message\":\"Close UI\"}";
	private static final String ERROR = "onHandleLogin 2 null null 6 null {\"type\":\"CR\",\"message\":\"Error\"}";

	@After
	public void stop() {
		SdkHost.stop();
	}

	private static CRSignInActivity tapCrunchyroll(EglsSignInActivity page) {
		page.findViewById(R.id.btn_signin_cr).performClick();
		return Robolectric.buildActivity(CRSignInActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
	}

	@Test
	public void backRefusalIncompleteAnswerAndSignedInUser() throws Exception {
		EglsSignInActivity page = SignInPage.open();
		CRSignInActivity cr = tapCrunchyroll(page);
		// links on the page's host stay inside, other sites open in a browser
		WebView view = (WebView) ((ViewGroup) cr.findViewById(android.R.id.content)).getChildAt(0);
		ShadowWebView web = shadowOf(view);
		// This URL is on the same host as the first page, so it loads in place. The other host is
		// handed to an outside activity through its data URI.
		String next = web.getLastLoadedUrl() + "?step=2";
		web.getWebViewClient().shouldOverrideUrlLoading(view, next);
		web.getWebViewClient().shouldOverrideUrlLoading(view, "https://other.example.com/");
		assertEquals(next, web.getLastLoadedUrl());
		assertEquals("https://other.example.com/", shadowOf(cr).getNextStartedActivity().getDataString());
		cr.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(cr.isFinishing());
		// Back finishes the page and reports the close as CANCEL.
		assertTrue(waitFor(() -> call(CANCEL) != null));

		// the page script answers through the "CRSignInCallback" JavaScript interface
		tapCrunchyroll(page).onCallback("{\"code\":401}");
		// Code 401 is reported as ERROR.
		assertTrue(waitFor(() -> call(ERROR) != null));
		// Cleared so that the next wait can only match a new ERROR call.
		SdkHost.calls.clear();
		tapCrunchyroll(page).onCallback("{\"code\":200,\"oauthToken\":\"crt\",\"userId\":\"cr7\"}");
		// Code 200 without a sign field is still reported as ERROR.
		assertTrue(waitFor(() -> call(ERROR) != null));

		// With sign present the account is stored: oauthToken becomes the channel token, userId
		// the channel uid, and sign the user id.
		tapCrunchyroll(page).onCallback("{\"code\":200,\"oauthToken\":\"crt\",\"userId\":\"cr7\",\"sign\":\"crs\"}");
		OrderInfo account = EglsPlatformHelper.getInstance().getAccount();
		assertEquals("crt", account.getChannelToken());
		assertEquals("cr7", account.getChannelUid());
		assertEquals("crs", account.getUserId());
	}
}
