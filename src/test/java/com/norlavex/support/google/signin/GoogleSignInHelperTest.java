package com.norlavex.support.google.signin;

import static com.norlavex.testing.SdkHost.call;
import static com.norlavex.testing.SdkHost.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.testing.SdkHost;
import com.norlavex.testing.SignInPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInHelperTest {
	private EglsSignInActivity page;

	@Before
	public void open() throws Exception {
		page = SignInPage.open();
	}

	@After
	public void stop() {
		SdkHost.stop();
	}

	private Intent pickGoogle() {
		page.findViewById(R.id.btn_signin_google).performClick();
		return shadowOf(page).getNextStartedActivityForResult().intent;
	}

	@Test
	public void chosenAccountLogsInWithItsIdTokenAndName() throws Exception {
		Intent picker = pickGoogle();
		// the sign-in screen returns the account it offers
		shadowOf(page).receiveResult(picker, Activity.RESULT_OK, picker);
		assertTrue(waitFor(() -> call("onHandleLogin 0") != null));
		assertTrue(call("onHandleLogin 0"), call("onHandleLogin 0").contains(" 2 " + picker.getStringExtra("displayName") + " {"));
	}

	@Test
	public void cancelAndFailureReachTheGame() throws Exception {
		shadowOf(page).receiveResult(pickGoogle(), Activity.RESULT_CANCELED, null);
		assertTrue(waitFor(() -> call("onHandleLogin 1 null null 2 null {\"type\":\"Google\",\"message\":\"Close UI\"}") != null));
		shadowOf(page).receiveResult(pickGoogle(), Activity.RESULT_OK, new Intent());
		assertTrue(waitFor(() -> call("onHandleLogin 1 null null 2 null {\"type\":\"Google\",\"message\":\"Error\"}") != null));
	}
}
