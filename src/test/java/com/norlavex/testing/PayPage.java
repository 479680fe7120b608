package com.norlavex.testing;

import static com.norlavex.testing.SdkHost.call;
import static com.norlavex.testing.SdkHost.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.payment.EglsPayActivity;
import com.norlavex.support.components.EglsBase;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** A guest signed in on the game for a pay channel, the pay page the game opens, and the store screens it starts. */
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

	/** eglsPay for 60 gems at 6; flag is what a caller may add to the page's intent. */
	public static EglsPayActivity open(String flag) {
		EglsPlatform.eglsPay("6", "gems60", "60 gems", "cp-1", "");
		Intent intent = shadowOf(game.get()).getNextStartedActivity().putExtra("flag", flag);
		return Robolectric.buildActivity(EglsPayActivity.class, intent).setup().get();
	}

	/** Runs the screen the page started for a result, hands its result back to the page, and returns the request. */
	public static Intent runStoreScreen(Activity page) throws Exception {
		ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		// plain startActivity calls are listed too, with request code -1
		assertTrue(waitFor(() -> (next[0] = shadowOf(page).getNextStartedActivityForResult()) != null && next[0].requestCode >= 0));
		Class<? extends Activity> type = Class.forName(next[0].intent.getComponent().getClassName()).asSubclass(Activity.class);
		ShadowActivity screen = shadowOf(Robolectric.buildActivity(type, next[0].intent).setup().get());
		shadowOf(page).receiveResult(next[0].intent, screen.getResultCode(), screen.getResultIntent());
		return next[0].intent;
	}
}
