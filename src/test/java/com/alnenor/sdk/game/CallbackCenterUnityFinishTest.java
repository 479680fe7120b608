/*
 * Drives CallbackCenterUnity.onFinish with each exit type after UnityHost.init, and counts the
 * exit dialogs Robolectric has recorded as shown. The counts show which types close the SDK and
 * which also kill the process. Within a method every call depends on the ones before it, and
 * SdkHost.stop clears the host after each test.
 */
package com.alnenor.sdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.norlavex.testing.SdkHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CallbackCenterUnityFinishTest {

	@After
	public void tearDown() {
		SdkHost.stop();
	}

	/** Unity's call after the last one has passed the 100 ms guard; returns the exit dialogs shown so far. */
	private static int finish(int type) throws Exception {
		// 150 ms is more than the 100 ms guard, so a call made through this helper is never
		// dropped as a repeat of the previous one.
		Thread.sleep(150);
		CallbackCenterUnity.onFinish("Exit", type);
		UnityHost.idle();
		// The shown-dialog list grows across calls, so the count is cumulative: types 1 and 5
		// leave it at 0, type 2 makes it 1, and type 3 makes it 2.
		return ShadowDialog.getShownDialogs().size();
	}

	@Test
	public void types2And3ExitTheSdkOthersDoNothing() throws Exception {
		UnityHost.init();
		assertEquals(0, finish(1));
		assertEquals(0, finish(5));
		assertEquals(1, finish(2));
		assertEquals(2, finish(3));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void type4AlsoEndsTheProcessAndARepeatWithin100msIsDropped() throws Exception {
		UnityHost.init();
		assertEquals(0, finish(1));
		// Called straight after finish(1) with no wait, this type-4 call falls inside the guard
		// window, so it must show no dialog and kill nothing.
		CallbackCenterUnity.onFinish("Exit", 4);
		UnityHost.idle();
		assertEquals(0, ShadowDialog.getShownDialogs().size());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		// After the wait, the same type 4 shows the first dialog and kills the process.
		assertEquals(1, finish(4));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
