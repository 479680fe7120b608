/*
 * Drives the SDK through a Google login, a switch to a guest login and two bind attempts from the
 * screen that onEnterGame opens, checking the game callbacks recorded by SdkHost and the cached
 * account type. The signIn and google helpers share the game field, which the test sets after
 * initApplication, so both must run after it. The first bind uses the Google account already
 * logged in: it is refused with code 2, the guest keeps type 0 and the screen stays open. The QQ
 * bind then succeeds with type 5 and closes the screen.
 */
package com.norlavex.platform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.testing.SdkHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A guest entering the game is offered the bind screen; a channel account bound elsewhere is refused. */
@RunWith(RobolectricTestRunner.class)
public class ChannelBindTest {

	private Activity game;

	@After
	public void tearDown() {
		SdkHost.stop();
	}

	/**
	 * Clears recorded calls and pending started activities first, so getNextStartedActivity
	 * returns the sign-in screen this open action starts and not one left from an earlier step; it
	 * then builds that screen and clicks the given button.
	 */
	private EglsSignInActivity signIn(Runnable open, int button) {
		SdkHost.calls.clear();
		shadowOf(game).clearNextStartedActivities();
		open.run();
		EglsSignInActivity signIn = Robolectric.buildActivity(EglsSignInActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		signIn.findViewById(button).performClick();
		return signIn;
	}

	/**
	 * Answers the account picker the screen started for a result by sending the picker's own
	 * intent back as RESULT_OK data.
	 */
	private void google(Activity screen) {
		ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, picker.intent);
	}

	@Test
	public void guestBindsChannelNotBoundElsewhere() throws Exception {
		SdkHost.start();
		SdkHost.meta("egls_qq_app_id", "1101");
		EglsPlatformHelper.getInstance().initApplication(RuntimeEnvironment.getApplication());
		game = SdkHost.gameActivity();
		EglsPlatform.initActivity(game, "1.0", SdkHost.handler());
		// Logins start only after the profile callback has reported code 0.
		assertTrue(SdkHost.waitFor(() -> SdkHost.call("onHandleProfile 0") != null));
		// a Google player, then a guest on the same device
		google(signIn(() -> EglsPlatform.eglsLogin(1), R.id.btn_signin_google));
		assertTrue(SdkHost.waitFor(() -> SdkHost.call("onHandleLogin 0") != null));
		signIn(EglsPlatform::eglsSwitch, R.id.btn_signin_guest);
		assertTrue(SdkHost.waitFor(() -> SdkHost.call("onHandleLogin 0") != null));

		// Cleared so the activity read below is the one onEnterGame starts.
		shadowOf(game).clearNextStartedActivities();
		EglsPlatform.onEnterGame();
		EglsChannelBindActivity bind = Robolectric.buildActivity(EglsChannelBindActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		bind.findViewById(R.id.btn_bind_google).performClick();
		google(bind);
		// Code 2, the toast and the unchanged guest type 0 show the Google account is refused
		// because the earlier login already uses it; the screen stays open for another channel.
		assertTrue(SdkHost.waitFor(() -> SdkHost.call("onHandleChannelBind 2") != null));
		assertEquals(bind.getString(R.string.egls_agp_sys_tip_31), ShadowToast.getTextOfLatestToast());
		assertEquals("0", EglsPlatformHelper.getInstance().getCachedAccount().getAccountType());
		assertFalse(bind.isFinishing());

		bind.findViewById(R.id.btn_bind_qq).performClick();
		// The same runScreen call answers the QQ channel in ChannelLoginTest.
		SdkHost.runScreen(bind);
		assertTrue(SdkHost.waitFor(() -> SdkHost.call("onHandleChannelBind 0 5") != null));
		assertTrue(bind.isFinishing());
		assertEquals("5", EglsPlatformHelper.getInstance().getCachedAccount().getAccountType());
		// a bound player is not offered the bind screen again
		shadowOf(game).clearNextStartedActivities();
		EglsPlatform.onEnterGame();
		// Null means onEnterGame starts nothing once the cached account has type 5.
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
