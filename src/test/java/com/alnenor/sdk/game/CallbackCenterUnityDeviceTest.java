/*
 * Robolectric tests for CallbackCenterUnity device actions: copying text to the clipboard, opening
 * a store or web page for the game's package, and opening an update URL. The tests read
 * UnityHost.idle()'s result as the started Intent, null when none. installViewerFor registers a
 * fake handler so one ACTION_VIEW uri resolves.
 */
package com.alnenor.sdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.norlavex.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallbackCenterUnityDeviceTest {

	@Test
	public void copyStringPutsTheTextOnTheClipboard() {
		Activity game = SdkHost.gameActivity();
		CallbackCenterUnity.copyString("GIFT-2024");
		// Idles before reading so any posted work has run.
		UnityHost.idle();
		ClipboardManager cm = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("GIFT-2024", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** An app that opens the uri, as a store or browser would. */
	private static void installViewerFor(String uri) {
		// Only ACTION_VIEW intents with exactly this uri resolve to the fake viewer.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "viewer";
		info.activityInfo.name = "viewer.Main";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
	}

	@Test
	public void gotoMarketOpensTheStoreElseTheWebPageElseShowsTheToast() {
		String pkg = SdkHost.gameActivity().getPackageName();
		// With no viewer registered neither uri resolves, so no activity starts and the toast
		// shows.
		CallbackCenterUnity.gotoMarket("");
		assertNull(UnityHost.idle());
		assertEquals("您没安装应用市场和浏览器，请安装后尝试", ShadowToast.getTextOfLatestToast());

		// Only the https store link resolves, so it is the one opened.
		installViewerFor("https://play.google.com/store/apps/details?id=" + pkg);
		CallbackCenterUnity.gotoMarket("");
		assertEquals("https://play.google.com/store/apps/details?id=" + pkg, UnityHost.idle().getDataString());

		installViewerFor("market://details?id=" + pkg);
		CallbackCenterUnity.gotoMarket("");
		assertEquals("market://details?id=" + pkg, UnityHost.idle().getDataString());
	}

	@Test
	public void upDateGameOpensTheUrl() {
		SdkHost.gameActivity();
		// Checks the URL goes out unchanged as ACTION_VIEW data.
		CallbackCenterUnity.UpDateGame("https://example.com/game.apk");
		Intent intent = UnityHost.idle();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/game.apk", intent.getDataString());
	}
}
