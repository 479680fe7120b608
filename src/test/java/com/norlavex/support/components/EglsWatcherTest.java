/*
 * With egls_watcher_enable set, initActivity adds an EglsWatcherView to the game's content view.
 * It also starts EglsPermissionActivity, which shows the text given to setPermissionContent. The
 * test finds the overlay and waits for the SDK's log line to appear in it. It then drains the
 * started intents to find the permission page, runs that page, and checks that its OK button
 * requests the storage permission from the game activity and closes the page.
 */
package com.norlavex.support.components;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.R;
import com.norlavex.support.activities.EglsPermissionActivity;
import com.norlavex.support.views.EglsWatcherView;
import com.norlavex.testing.SdkHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The debug overlay and the permission page the SDK shows when the game starts it. */
@RunWith(RobolectricTestRunner.class)
public class EglsWatcherTest {

	@After
	public void tearDown() {
		SdkHost.stop();
	}

	@Test
	public void overlayShowsLogAndPermissionsAreAsked() throws Exception {
		SdkHost.start();
		SdkHost.meta("egls_watcher_enable", true);
		Activity game = SdkHost.gameActivity();
		// Set before initActivity, so that the permission page started during it shows this text.
		EglsPlatformHelper.getInstance().setPermissionContent("Storage lets you share screenshots.");
		EglsPlatform.initActivity(game, "1.0", SdkHost.handler());

		ViewGroup root = game.findViewById(android.R.id.content);
		EglsWatcherView watcher = null;
		// Keeps the last EglsWatcherView among the content root's direct children and skips any
		// other children.
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			watcher = v instanceof EglsWatcherView ? (EglsWatcherView) v : watcher;
		}
		assertNotNull(watcher);
		TextView log = watcher.getWatcherContent();
		// The log shows the helper's profile request, which may appear after initActivity returns,
		// so the test polls.
		assertTrue(SdkHost.waitFor(() -> log.getText().toString().contains("EglsPlatformHelper -> requestEglsSdkProfile(")));

		Intent asked = null;
		// getNextStartedActivity removes each intent as it returns it. The loop therefore drains
		// all of them and keeps the last one aimed at EglsPermissionActivity.
		for (Intent i; (i = shadowOf(game).getNextStartedActivity()) != null; ) {
			asked = EglsPermissionActivity.class.getName().equals(i.getComponent().getClassName()) ? i : asked;
		}
		assertNotNull(asked);
		EglsPermissionActivity page = Robolectric.buildActivity(EglsPermissionActivity.class, asked).setup().get();
		assertEquals("Storage lets you share screenshots.", ((TextView) page.findViewById(R.id.tv_permission_content)).getText().toString());
		page.findViewById(R.id.btn_permission_ok).performClick();
		// The request is made on the game activity, not on the permission page, with request code
		// 86868 and WRITE_EXTERNAL_STORAGE as its only permission.
		ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
		assertEquals(86868, request.requestCode);
		assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
		assertTrue(page.isFinishing());
	}
}
