package com.norlavex.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.norlavex.passport.PassportServer;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.platform.components.EglsPlatformNativeHelper;
import com.norlavex.support.base.Settings;
import com.norlavex.support.interfaces.SDKActionHandler;
import com.norlavex.support.tencent.TencentHelper;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared host for Robolectric tests: the passport stand-in on a loopback port, manifest meta-data,
 * the game activity, and a wait that pumps the main looper.
 */
public final class SdkHost {

	public static PassportServer server;
	/** Calls the handler() got, as "method arg1 arg2 ...", e.g. "onHandleLogin 0 <token> <uid> 0 ...". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

	private SdkHost() {
	}

	/** Starts the passport stand-in on 127.0.0.1:0, points egls_passport_profile_host at it, forgets the last process. */
	public static PassportServer start() throws Exception {
		calls.clear();
		server = new PassportServer();
		server.start(0);
		meta("egls_passport_profile_host", "127.0.0.1:" + server.getPort());
		newProcess();
		return server;
	}

	public static void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Static state of the SDK as after a restart of the app (the database and preferences stay). */
	public static void newProcess() throws Exception {
		EglsPlatformNativeHelper.logout();
		Settings.passportHost = "";
		for (Class<?> singleton : new Class<?>[]{EglsPlatformHelper.class, TencentHelper.class}) { // TencentHelper: its QQ session
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	/** Sets a manifest meta-data value (String, Integer or Boolean) as AppUtil.getAppMeta reads it. */
	public static void meta(String key, Object value) throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		for (ApplicationInfo info : new ApplicationInfo[]{RuntimeEnvironment.getApplication().getApplicationInfo(),
				shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo}) {
			if (info.metaData == null) {
				info.metaData = new Bundle();
			}
			if (value instanceof Boolean) {
				info.metaData.putBoolean(key, (Boolean) value);
			} else if (value instanceof Integer) {
				info.metaData.putInt(key, (Integer) value);
			} else {
				info.metaData.putString(key, (String) value);
			}
		}
	}

	/** Builds the game activity and sets it as UnityPlayer.currentActivity. */
	public static Activity gameActivity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		return activity;
	}

	/** An SDKActionHandler that records each call in calls. */
	public static SDKActionHandler handler() {
		return (SDKActionHandler) Proxy.newProxyInstance(SDKActionHandler.class.getClassLoader(), new Class<?>[]{SDKActionHandler.class}, (proxy, method, args) -> {
			switch (method.getName()) {
				case "hashCode": return System.identityHashCode(proxy);
				case "equals": return proxy == args[0];
				case "toString": return "SdkHost.handler";
			}
			StringBuilder call = new StringBuilder(method.getName());
			for (Object arg : args == null ? new Object[0] : args) {
				call.append(' ').append(arg);
			}
			calls.add(call.toString());
			return null;
		});
	}

	/** The first recorded call that starts with the prefix, or null. */
	public static String call(String prefix) {
		synchronized (calls) {
			for (String c : calls) {
				if (c.startsWith(prefix)) {
					return c;
				}
			}
		}
		return null;
	}

	/** Pumps the main looper until the condition holds (true) or about 10 s pass (false). */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	/** Runs the screen (store, checkout, sign-in) the page started for a result, hands its result back to the page, and returns the request. */
	public static Intent runScreen(Activity page) throws Exception {
		ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		// plain startActivity calls are listed too, with request code -1
		assertTrue(waitFor(() -> (next[0] = shadowOf(page).getNextStartedActivityForResult()) != null && next[0].requestCode >= 0));
		Class<? extends Activity> type = Class.forName(next[0].intent.getComponent().getClassName()).asSubclass(Activity.class);
		ShadowActivity screen = shadowOf(Robolectric.buildActivity(type, next[0].intent).setup().get());
		shadowOf(page).receiveResult(next[0].intent, screen.getResultCode(), screen.getResultIntent());
		return next[0].intent;
	}
}
