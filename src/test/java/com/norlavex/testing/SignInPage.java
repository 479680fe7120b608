package com.norlavex.testing;

import static com.norlavex.testing.SdkHost.call;
import static com.norlavex.testing.SdkHost.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.components.EglsPlatformHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the passport stand-in, inits the SDK as the game does (with the meta-data set before) and opens the sign-in page. */
public final class SignInPage {
	private SignInPage() {
	}

	public static EglsSignInActivity open() throws Exception {
		SdkHost.start();
		EglsPlatformHelper.getInstance().initApplication(RuntimeEnvironment.getApplication());
		return reopen();
	}

	/** The same on a new game activity, with the passport stand-in already running (e.g. after SdkHost.newProcess()). */
	public static EglsSignInActivity reopen() throws Exception {
		Activity game = SdkHost.gameActivity();
		EglsPlatform.initActivity(game, "1.0", SdkHost.handler());
		assertTrue(waitFor(() -> call("onHandleProfile 0") != null));
		EglsPlatform.eglsLogin(1);
		return Robolectric.buildActivity(EglsSignInActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	/** The successful onHandleLogin call, split: [2] token, [3] uid, [4] account type. */
	public static String[] loginCall() throws Exception {
		assertTrue(waitFor(() -> call("onHandleLogin 0") != null));
		return call("onHandleLogin 0").split(" ");
	}
}
