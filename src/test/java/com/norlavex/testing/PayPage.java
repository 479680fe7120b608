package com.norlavex.testing;

import static com.norlavex.testing.SdkHost.call;
import static com.norlavex.testing.SdkHost.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.payment.EglsPayActivity;
import com.norlavex.support.components.EglsBase;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A guest signed in on the game for a pay channel, and the pay page the game opens. */
public final class PayPage {
	public static ActivityController<Activity> game;

	private PayPage() {
	}

	public static void signIn(String payChannel, String area) throws Exception {
		SdkHost.start();
		SdkHost.meta("egls_pay_channel", payChannel);
		SdkHost.meta("egls_publishment_area", area);
		SdkHost.meta("egls_platform_server", 0);
		game = Robolectric.buildActivity(Activity.class).setup();
		UnityPlayer.currentActivity = game.get();
		EglsBase.initApplication(game.get().getApplication());
		EglsPlatform.initActivity(game.get(), "1.0", SdkHost.handler());
		assertTrue(waitFor(() -> call("onHandleProfile 0") != null));
		EglsPlatform.eglsLogin(1);
		EglsSignInActivity page = Robolectric.buildActivity(EglsSignInActivity.class, shadowOf(game.get()).getNextStartedActivity()).setup().get();
		page.findViewById(R.id.btn_signin_guest).performClick();
		assertTrue(waitFor(() -> call("onHandleLogin 0") != null));
		// drop the screens started so far (the permission page), so that only the pay page's show up next
		while (shadowOf(game.get()).getNextStartedActivity() != null) {
		}
	}

	/** eglsPay for 60 gems at 6 with the flag (TYPE_FLAG_EC, ... or ""); the pay page it opens. */
	public static EglsPayActivity open(String flag) {
		EglsPlatform.eglsPay("6", "gems60", "60 gems", "cp-1", "", flag);
		return Robolectric.buildActivity(EglsPayActivity.class, shadowOf(game.get()).getNextStartedActivity()).setup().get();
	}
}
