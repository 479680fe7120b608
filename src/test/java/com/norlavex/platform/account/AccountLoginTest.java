/*
 * Signs in with user and password on EglsSignInActivity against the test server, which holds
 * player1/secret1. Wrong input shows a toast and calls no login handler, and a right login's fifth
 * argument is 1. Deleting the last account from the switch list keeps the next process from
 * signing in by itself. A session the server forgot gives onHandleTokenFailure until the account
 * is typed again.
 */
package com.norlavex.platform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.components.EglsBase;
import com.norlavex.testing.SdkHost;
import com.norlavex.testing.SignInPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Account login with user and password on the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

	private EglsSignInActivity signIn;

	@Before
	public void setUp() throws Exception {
		// Opens the sign-in page, adds the account, then switches to the account form, so each
		// test starts at the user and password fields.
		signIn = SignInPage.open();
		SdkHost.server.addAccount("player1", "secret1");
		signIn.findViewById(R.id.btn_signin_account).performClick();
	}

	@After
	public void tearDown() {
		SdkHost.stop();
	}

	private void login(String user, String password) {
		((EditText) signIn.findViewById(R.id.et_signin_user)).setText(user);
		((EditText) signIn.findViewById(R.id.et_signin_password)).setText(password);
		signIn.findViewById(R.id.btn_signin_login).performClick();
	}

	@Test
	public void wrongCredentialsFailWithoutCallback() throws Exception {
		// An unknown user and a wrong password for a known user must both give the same toast.
		for (String[] bad : new String[][]{{"nobody", "secret1"}, {"player1", "wrong"}}) {
			ShadowToast.reset();
			login(bad[0], bad[1]);
			assertTrue(SdkHost.waitFor(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast())));
		}
		assertNull(SdkHost.call("onHandleLogin"));
		// The account form stays on screen, and the right pair still works afterwards.
		assertTrue(signIn.findViewById(R.id.ll_signin_egls).isShown());
		login("player1", "secret1");
		assertEquals("1", SignInPage.loginCall()[4]);
	}

	@Test
	public void deletedLastAccountIsNotSignedInOnNextStart() throws Exception {
		login("player1", "secret1");
		SignInPage.loginCall();
		// eglsSwitch starts the sign-in screen from the game activity. A long press on item 0
		// deletes the only account, which leaves the list empty.
		EglsPlatform.eglsSwitch();
		signIn = Robolectric.buildActivity(EglsSignInActivity.class, shadowOf(EglsBase.gameActivity).getNextStartedActivity()).setup().get();
		ListView accounts = signIn.findViewById(R.id.lv_signin_accounts);
		accounts.getOnItemLongClickListener().onItemLongClick(accounts, null, 0, 0);
		assertEquals(0, accounts.getCount());

		// In a new process with a cleared call log there is no cached account, and the sign-in
		// page stays open for input.
		SdkHost.newProcess();
		SdkHost.calls.clear();
		signIn = SignInPage.reopen();
		assertNull(EglsPlatformHelper.getInstance().getCachedAccount());
		assertFalse(signIn.isFinishing());
	}

	@Test
	public void unknownTokenGivesTokenFailure() throws Exception {
		login("player1", "secret1");
		SignInPage.loginCall();
		// The server drops its sessions while the client still caches its token.
		SdkHost.server.forgetTokens();
		SdkHost.calls.clear();
		// the game asks for the login again: the cached account signs in with the session the server forgot
		EglsPlatform.eglsLogin(1);
		signIn = Robolectric.buildActivity(EglsSignInActivity.class, shadowOf(EglsBase.gameActivity).getNextStartedActivity()).setup().get();
		assertTrue(SdkHost.waitFor(() -> SdkHost.call("onHandleTokenFailure") != null));
		assertNull(SdkHost.call("onHandleLogin"));
		// typed again, the login opens a new session
		signIn.findViewById(R.id.btn_signin_account).performClick();
		login("player1", "secret1");
		assertEquals("1", SignInPage.loginCall()[4]);
	}
}
