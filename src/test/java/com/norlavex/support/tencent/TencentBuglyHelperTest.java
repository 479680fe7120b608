/*
 * Starts Bugly crash reporting from manifest values during application init, then passes it a user
 * id and a scene id and reads both back from CrashReport. The report server is pointed at the
 * local machine before init.
 */
package com.norlavex.support.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.norlavex.support.components.EglsBase;
import com.norlavex.testing.SdkHost;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Bugly crash reporting started from the manifest settings, then told the user and scene. */
@RunWith(RobolectricTestRunner.class)
public class TencentBuglyHelperTest {

	@Test
	public void crashReportKnowsUserAndScene() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Grants the network permissions before the init below.
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
		// keep the reports on this machine
		CrashReport.setServerUrl("http://127.0.0.1:9/");
		SdkHost.meta("tencent_bugly_enable", true);
		SdkHost.meta("tencent_bugly_app_id", "b0c1d2e3f4");
		SdkHost.meta("tencent_bugly_channel", "TEST");

		// Init reads the enable flag, app id and channel set just above.
		EglsBase.initApplication(app);
		assertTrue(TencentBuglyHelper.getInstance().isReady());
		TencentBuglyHelper.getInstance().setUserId(app, "player-7");
		TencentBuglyHelper.getInstance().setUserSceneId(app, 42);

		// The ids set through the helper are the ones CrashReport returns.
		assertEquals("player-7", CrashReport.getUserId());
		assertEquals(42, CrashReport.getUserSceneTagId(app));
	}
}
