/*
 * Drives the games helper through one whole session on a game activity from SdkHost. A manifest
 * app id enables the helper. The test signs in and waits for the connection, records one unlock
 * and two increments, and then checks that the achievements screen, started for a result, carries
 * what was recorded. After sign-out the same open call must start nothing, so the screen depends
 * on a live sign-in.
 */
package com.norlavex.support.google.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.support.components.EglsBase;
import com.norlavex.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleGamesHelperTest {

	@Test
	public void signInOpenUnlockIncrementSignOut() throws Exception {
		SdkHost.meta("com.google.android.gms.games.APP_ID", "123456789012");
		Activity activity = SdkHost.gameActivity();
		EglsBase.initActivity(activity, 100, 0, "1.0", "", result -> { });
		// Drops the activities started during init, so the next started-for-result entry can only
		// be the achievements screen.
		shadowOf(activity).clearNextStartedActivities();
		GoogleGamesHelper games = GoogleGamesHelper.getInstance();
		assertTrue(games.isInitAchievement());

		games.signInAchievement();
		// Sign-in finishes asynchronously, so the test polls until the flag flips; the log line
		// shows that a numbered player name came back.
		assertTrue(SdkHost.waitFor(games::isSignInAchievement));
		assertTrue(ShadowLog.getLogsForTag("EglsSDK").stream()
				.anyMatch(l -> l.msg.matches("ConnectionCallbacks -> onConnected\\(\\):displayName = Player\\d+")));

		games.unlockAchievement("first_win");
		games.incrementAchievement("collector", 3);
		// Increments for one id add up: 3 and then 2 give the 5 read back from the steps bundle
		// below.
		games.incrementAchievement("collector", 2);
		games.openAchievement();
		ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(5001, shown.requestCode);
		Intent intent = shown.intent;
		assertEquals(List.of("first_win"), intent.getStringArrayListExtra("unlocked"));
		assertEquals(5, intent.getBundleExtra("steps").getInt("collector"));

		games.signOutAchievement();
		assertFalse(games.isSignInAchievement());
		// Once signed out, opening the screen starts no activity at all.
		games.openAchievement();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
