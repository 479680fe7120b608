package com.norlavex.support.facebook;

import static com.norlavex.testing.SdkHost.call;
import static com.norlavex.testing.SdkHost.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.testing.SdkHost;
import com.norlavex.testing.SignInPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {
	private EglsSignInActivity page;

	@Before
	public void open() throws Exception {
		SdkHost.meta("egls_facebook_app_id", "1234567890");
		page = SignInPage.open();
	}

	@After
	public void stop() {
		SdkHost.stop();
	}

	/** Taps Facebook on the sign-in page and runs the FacebookSignInActivity it starts. */
	private FacebookSignInActivity tapFacebook() {
		page.findViewById(R.id.btn_signin_facebook).performClick();
		return Robolectric.buildActivity(FacebookSignInActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
	}

	@Test
	public void facebookSessionLogsInWithTokenUserAndName() throws Exception {
		FacebookHelper.getInstance().initFacebook(page);
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "1234567890", "10001",
				Arrays.asList("public_profile", "email"), null, null, null, null, null));
		Profile.setCurrentProfile(new Profile("10001", "Ann", null, "Lee", "Ann Lee", null));
		tapFacebook();
		assertTrue(waitFor(() -> call("onHandleLogin 0") != null));
		assertTrue(call("onHandleLogin 0"), call("onHandleLogin 0").contains(" 3 Ann Lee {"));
	}

	@Test
	public void cancelledAndFailedLoginReachTheGame() throws Exception {
		FacebookSignInActivity fb = tapFacebook();
		shadowOf(fb).receiveResult(shadowOf(fb).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> false); System.out.println("CALLS " + SdkHost.calls + " " + fb.isFinishing());
		assertTrue(fb.isFinishing());
		fb = tapFacebook();
		shadowOf(fb).receiveResult(shadowOf(fb).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertTrue(waitFor(() -> call("onHandleLogin 1 null null 3 null {\"type\":\"Facebook\",\"message\":\"Error\"}") != null));
	}
}
