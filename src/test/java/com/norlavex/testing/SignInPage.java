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
		Activity game = SdkHost.gameActivity();
		EglsPlatform.initActivity(game, "1.0", SdkHost.handler());
		assertTrue(waitFor(() -> call("onHandleProfile 0") != null));
		EglsPlatform.eglsLogin(0);
		return Robolectric.buildActivity(EglsSignInActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}
}
