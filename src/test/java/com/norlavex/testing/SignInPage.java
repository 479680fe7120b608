package com.norlavex.testing;

import static com.norlavex.testing.SdkHost.call;
import static com.norlavex.testing.SdkHost.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.components.EglsPlatform;

import org.robolectric.Robolectric;

/** Starts the passport stand-in, inits the SDK as the game does and opens the sign-in page (eglsLogin). */
public final class SignInPage {
	private SignInPage() {
	}

	public static EglsSignInActivity open() throws Exception {
		SdkHost.start();
		Activity game = SdkHost.gameActivity();
		EglsPlatform.initActivity(game, "1.0", SdkHost.handler());
		assertTrue(waitFor(() -> call("onHandleProfile 0") != null));
		EglsPlatform.eglsLogin(0);
		return Robolectric.buildActivity(EglsSignInActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}
}
