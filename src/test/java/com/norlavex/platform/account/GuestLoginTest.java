package com.norlavex.platform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.platform.components.EglsPlatformNativeHelper;
import com.norlavex.testing.SdkHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Guest login: a new device gets an account, cached in the database, that logs in by itself on the next start. */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {

	@After
	public void tearDown() {
		SdkHost.stop();
	}

	static EglsSignInActivity openSignIn() throws Exception {
		Activity game = SdkHost.gameActivity();
		EglsPlatform.initActivity(game, "1.0", SdkHost.handler());
		assertTrue(SdkHost.waitFor(() -> SdkHost.call("onHandleProfile 0") != null));
		EglsPlatform.eglsLogin(1);
		return Robolectric.buildActivity(EglsSignInActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	static String[] loginCall() throws Exception {
		assertTrue(SdkHost.waitFor(() -> SdkHost.call("onHandleLogin 0") != null));
		return SdkHost.call("onHandleLogin 0").split(" ");
	}

	@Test
	public void guestAccountLogsInAgainOnNextStart() throws Exception {
		SdkHost.start();
		openSignIn().findViewById(R.id.btn_signin_guest).performClick();
		String[] first = loginCall();
		assertEquals(EglsPlatformNativeHelper.getLoginToken(), first[2]);
		assertEquals("0", first[4]);
		assertTrue(EglsPlatformNativeHelper.isLogin());

		SdkHost.newProcess();
		SdkHost.calls.clear();
		EglsSignInActivity signIn = openSignIn();
		assertEquals(first[3], EglsPlatformHelper.getInstance().getCachedAccount().getChannel());
		String[] again = loginCall();
		assertEquals(first[3], again[3]);
		assertEquals("0", again[4]);
		assertTrue(signIn.isFinishing());
	}
}
