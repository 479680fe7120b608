/*
 * Runs FacebookSignInActivity from the sign-in page three times. The Facebook login screen is
 * answered through receiveResult, first with a cancel and then with an empty OK result. For the
 * last tap, a current access token and profile are set first. The first two answers are checked as
 * onHandleLogin strings recorded by the SdkHost handler, and the last as the account that
 * EglsPlatformHelper stores.
 */
package com.norlavex.support.facebook;

import static com.norlavex.testing.SdkHost.call;
import static com.norlavex.testing.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.Profile;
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

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {

	@After
	public void stop() {
		SdkHost.stop();
	}

	/** Taps Facebook on the sign-in page and runs the FacebookSignInActivity it starts. */
	private static FacebookSignInActivity tapFacebook(EglsSignInActivity page) {
		page.findViewById(R.id.btn_signin_facebook).performClick();
		return Robolectric.buildActivity(FacebookSignInActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
	}

	@Test
	public void cancelledAndFailedLoginThenSessionUser() throws Exception {
		// Set before SignInPage.open, so the Facebook app id is in the meta-data when the page
		// starts.
		SdkHost.meta("egls_facebook_app_id", "1234567890");
		EglsSignInActivity page = SignInPage.open();
		// Facebook's login screen answers through LoginManager and the helper's CallbackManager
		FacebookSignInActivity fb = tapFacebook(page);
		// The started login intent is answered with RESULT_CANCELED, which is reported as Close UI
		// and finishes the page.
		shadowOf(fb).receiveResult(shadowOf(fb).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(waitFor(() -> call("onHandleLogin 1 null null 3 null {\"type\":\"Facebook\",\"message\":\"Close UI\"}") != null));
		assertTrue(fb.isFinishing());
		fb = tapFacebook(page);
		// An OK result with an empty intent carries no login data and is reported as Error.
		shadowOf(fb).receiveResult(shadowOf(fb).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertTrue(waitFor(() -> call("onHandleLogin 1 null null 3 null {\"type\":\"Facebook\",\"message\":\"Error\"}") != null));

		// The token's user id matches the profile id set below.
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "1234567890", "10001",
				Arrays.asList("public_profile", "email"), null, null, null, null, null));
		Profile.setCurrentProfile(null); // an earlier test's profile may lack fields its equals reads
		Profile.setCurrentProfile(new Profile("10001", "Ann", "", "Lee", "Ann Lee", null));
		// With a current token and profile, no login result is fed in. The account gets the token,
		// the profile id and the profile's full name.
		tapFacebook(page);
		OrderInfo account = EglsPlatformHelper.getInstance().getAccount();
		assertEquals("fb-token", account.getChannelToken());
		assertEquals("10001", account.getChannelUid());
		assertEquals("Ann Lee", account.getNickName());
	}
}
