/*
 * Checks how the three outcomes of the Google sign-in screen reach the platform. Each round taps
 * the Google button on the sign-in page and answers the screen it started for a result. A cancel
 * and an OK with empty data each produce a failure login callback with their own message.
 * Returning the screen's own intent produces a signed-in account whose fields the platform copies
 * into its stored account.
 */
package com.norlavex.support.google.signin;

import static com.norlavex.testing.SdkHost.call;
import static com.norlavex.testing.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.platform.model.OrderInfo;
import com.norlavex.testing.SdkHost;
import com.norlavex.testing.SignInPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInHelperTest {

	@After
	public void stop() {
		// The host is shared, so it is stopped after each test to keep one test's state out of the
		// next.
		SdkHost.stop();
	}

	/**
	 * Each call taps the button again and takes one entry off the list of activities started for a
	 * result, so every answer needs its own fresh tap.
	 */
	private static Intent pickGoogle(EglsSignInActivity page) {
		page.findViewById(R.id.btn_signin_google).performClick();
		return shadowOf(page).getNextStartedActivityForResult().intent;
	}

	@Test
	public void cancelFailureAndSignedInUserReachThePlatform() throws Exception {
		EglsSignInActivity page = SignInPage.open();
		// A cancel reports the "Close UI" message.
		shadowOf(page).receiveResult(pickGoogle(page), Activity.RESULT_CANCELED, null);
		assertTrue(waitFor(() -> call("onHandleLogin 1 null null 2 null {\"type\":\"Google\",\"message\":\"Close UI\"}") != null));
		// An OK whose intent holds no account reports "Error" instead.
		shadowOf(page).receiveResult(pickGoogle(page), Activity.RESULT_OK, new Intent());
		assertTrue(waitFor(() -> call("onHandleLogin 1 null null 2 null {\"type\":\"Google\",\"message\":\"Error\"}") != null));

		// the sign-in screen returns the account it offers: id token, id and name become the channel token, uid and nickname
		Intent picker = pickGoogle(page);
		// The picker's own intent is handed back as the result data.
		shadowOf(page).receiveResult(picker, Activity.RESULT_OK, picker);
		GoogleSignInAccount user = GoogleSignIn.getSignedInAccountFromIntent(picker).getResult();
		OrderInfo account = EglsPlatformHelper.getInstance().getAccount();
		assertEquals(user.getIdToken(), account.getChannelToken());
		assertEquals(user.getId(), account.getChannelUid());
		assertEquals(user.getDisplayName(), account.getNickName());
	}
}
