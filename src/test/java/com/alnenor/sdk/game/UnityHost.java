package com.alnenor.sdk.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alnenor.sdk.open.QilePlugin;
import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.base.Settings;
import com.norlavex.testing.SdkHost;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Unity's side for the bridge tests: the host starts the SDK, then the player works its screens. */
final class UnityHost {

	/** Passport stand-in, the host's Application step (reads the meta-data set before), game activity, QilePlugin.init, profile loaded. */
	static Activity init() throws Exception {
		SdkHost.start();
		UserInfoManager.inst().setUserInfo(null, null);
		EglsPlatformHelper.getInstance().initApplication(RuntimeEnvironment.getApplication());
		Activity game = SdkHost.gameActivity();
		QilePlugin.inst().init(game);
		assertTrue(SdkHost.waitFor(() -> !Settings.passportHost.isEmpty()));
		UnityPlayer.messages.clear();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the permission page of the first start
		}
		return game;
	}

	/** The next activity started by anyone (after pumping the looper), or null. */
	static Intent next() throws Exception {
		Intent[] next = new Intent[1];
		SdkHost.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs what is posted to the main thread; returns the activity started meanwhile, or null. */
	static Intent idle() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The sign-in screen the SDK started: the player taps "guest"; returns the message Unity got. */
	static String[] guestLogin() throws Exception {
		Intent intent = next();
		assertTrue(intent.getComponent().getClassName().endsWith("EglsSignInActivity"));
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		int before = UnityPlayer.messages.size();
		screen.get().findViewById(R.id.btn_signin_guest).performClick();
		assertTrue(SdkHost.waitFor(() -> UnityPlayer.messages.size() > before && screen.get().isFinishing()));
		screen.pause().stop().destroy();
		return UnityPlayer.messages.get(before);
	}
}
