/*
 * Logs in as a guest, switches account, logs in as a guest again, then calls eglsExit twice to
 * check the confirmation dialog. signIn clears recorded calls and started activities and builds
 * the screen the given action opens, and guestLogin clicks the guest button and returns the login
 * callback fields. After the switch the player is logged out and no login runs by itself. The
 * second guest login keeps the uid but gets a new token. Exit reports nothing until the dialog is
 * answered: the negative button reports false and the positive button true.
 */
package com.norlavex.platform.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.testing.SdkHost;
import com.norlavex.testing.SignInPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Switching account logs the player out and shows the chooser again; exit asks first. */
@RunWith(RobolectricTestRunner.class)
public class SwitchAndExitTest {

	private Activity game;

	@After
	public void tearDown() {
		SdkHost.stop();
	}

	/**
	 * Clearing first makes the next started activity the one this action opens.
	 */
	private EglsSignInActivity signIn(Runnable open) {
		SdkHost.calls.clear();
		shadowOf(game).clearNextStartedActivities();
		open.run();
		return Robolectric.buildActivity(EglsSignInActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	/**
	 * Returns loginCall's fields, where index 2 is the token and 3 the uid.
	 */
	private String[] guestLogin(EglsSignInActivity signIn) throws Exception {
		signIn.findViewById(R.id.btn_signin_guest).performClick();
		String[] login = SignInPage.loginCall();
		assertTrue(signIn.isFinishing());
		return login;
	}

	@Test
	public void switchLogsOutAndShowsChooserThenExitAsks() throws Exception {
		SdkHost.start();
		EglsPlatformHelper.getInstance().initApplication(RuntimeEnvironment.getApplication());
		game = SdkHost.gameActivity();
		EglsPlatform.initActivity(game, "1.0", SdkHost.handler());
		assertTrue(SdkHost.waitFor(() -> SdkHost.call("onHandleProfile 0") != null));
		String[] first = guestLogin(signIn(() -> EglsPlatform.eglsLogin(1)));

		EglsSignInActivity chooser = signIn(EglsPlatform::eglsSwitch);
		assertFalse(EglsPlatformNativeHelper.isLogin());
		// no auto-login with the cached guest: the chooser waits for the player
		assertFalse(EglsPlatformHelper.getInstance().isLoginInProgress());
		// The chooser layout is visible, not hidden behind a login that is already running.
		assertEquals(View.VISIBLE, chooser.findViewById(R.id.ll_signin_chooser).getVisibility());
		String[] second = guestLogin(chooser);
		assertTrue(EglsPlatformNativeHelper.isLogin());
		assertEquals(first[3], second[3]); // the same device's guest account
		assertNotEquals(first[2], second[2]); // with a new token

		EglsPlatform.eglsExit();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Nothing is reported while the dialog is open.
		assertNull(SdkHost.call("onHandleExit"));
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(SdkHost.waitFor(() -> SdkHost.call("onHandleExit false") != null));
		// A second eglsExit shows a new dialog, which getLatestAlertDialog reads again.
		EglsPlatform.eglsExit();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(SdkHost.waitFor(() -> SdkHost.call("onHandleExit true") != null));
	}
}
