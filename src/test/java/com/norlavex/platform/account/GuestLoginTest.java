/*
 * Logs in as a guest on a fresh sign-in page, then simulates a new process and reopens the page.
 * It checks that the cached account logs in by itself with the same uid and account type 0. Fields
 * from loginCall are read by index: 2 is the token, 3 the uid and 4 the account type.
 */
package com.norlavex.platform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.platform.components.EglsPlatformNativeHelper;
import com.norlavex.testing.SdkHost;
import com.norlavex.testing.SignInPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Guest login: a new device gets an account, cached in the database, that logs in by itself on the next start. */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {

	@After
	public void tearDown() {
		SdkHost.stop();
	}

	@Test
	public void guestAccountLogsInAgainOnNextStart() throws Exception {
		SignInPage.open().findViewById(R.id.btn_signin_guest).performClick();
		String[] first = SignInPage.loginCall();
		assertEquals(EglsPlatformNativeHelper.getLoginToken(), first[2]);
		assertEquals("0", first[4]);
		assertTrue(EglsPlatformNativeHelper.isLogin());

		SdkHost.newProcess();
		// Cleared after newProcess so loginCall reads the automatic login and not the first one.
		SdkHost.calls.clear();
		EglsSignInActivity signIn = SignInPage.reopen();
		// The cached account already holds the first login's uid when the page reopens.
		assertEquals(first[3], EglsPlatformHelper.getInstance().getCachedAccount().getEglsUid());
		String[] again = SignInPage.loginCall();
		assertEquals(first[3], again[3]);
		assertEquals("0", again[4]);
		assertTrue(signIn.isFinishing());
	}
}
