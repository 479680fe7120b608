/*
 * Checks the Unity login bridge. startLogin opens the SDK sign-in screen, and a guest login sends
 * Unity a LoginSuccess message for the named object. Later calls either reuse the cached uid and
 * token or clear them and reopen the screen. The message payload is a pipe-joined string built
 * from the meta-data set before UnityHost.init.
 */
package com.alnenor.sdk.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsBase;
import com.norlavex.testing.SdkHost;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallbackCenterUnityLoginTest {

	@After
	public void tearDown() {
		SdkHost.stop();
	}

	@Test
	public void guestLoginSendsLoginSuccessThenTheCachedPairWithoutTheSdk() throws Exception {
		SdkHost.meta("egls_app_id", "app7");
		SdkHost.meta("egls_platform_server", 3);
		SdkHost.meta("egls_pay_channel", "GOOGLE");
		Activity game = UnityHost.init();
		assertSame(game, EglsBase.gameActivity);
		assertTrue(EglsBase.isHaveSDKActionHandler());

		CallbackCenterUnity.startLogin("LoginPanel", false);
		String[] m = UnityHost.guestLogin();
		String uid = UserInfoManager.inst().getUid(), token = UserInfoManager.inst().getToken();
		assertTrue(!uid.isEmpty() && !token.isEmpty());
		// With server 3, channel GOOGLE and app id app7, the payload reads
		// 3|uid|token|GOOGLE|device number|app7.
		assertArrayEquals(new String[]{"LoginPanel", "LoginSuccess",
				"3|" + uid + "|" + token + "|GOOGLE|" + Settings.deviceUniqueNumber + "|app7"}, m);

		// the passport is gone: the cached pair is sent as it is, no screen opens
		SdkHost.stop();
		CallbackCenterUnity.startLogin("Lobby", false);
		assertNull(UnityHost.idle());
		// init cleared the message list, so index 1 is the message after the guest login; it
		// repeats that payload unchanged for the new object name.
		assertArrayEquals(new String[]{"Lobby", "LoginSuccess", m[2]}, UnityPlayer.messages.get(1));
	}

	@Test
	public void exchangeAndSwitchReopenTheSignInScreen() throws Exception {
		UnityHost.init();
		CallbackCenterUnity.startLogin("LoginPanel", false);
		UnityHost.guestLogin();

		// For a signed-in guest, the UserCenter method answers an empty string and opens the
		// channel bind activity.
		assertEquals("", CallbackCenterUnity.invokeMethod("{\"method\":\"UserCenter\"}"));
		assertTrue(UnityHost.next().getComponent().getClassName().endsWith("EglsChannelBindActivity"));

		// With true, the cached pair is gone once the main looper runs, so uid and token are null
		// and the next guest login sends a fresh pair to Account.
		CallbackCenterUnity.startLogin("Account", true);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(UserInfoManager.inst().getUid());
		assertNull(UserInfoManager.inst().getToken());
		String[] m = UnityHost.guestLogin();
		assertEquals("Account", m[0]);
		assertEquals("LoginSuccess", m[1]);
		assertEquals(UserInfoManager.inst().getUid(), m[2].split("\\|")[1]);

		// swtichLogin also reopens the sign-in screen. The message still goes to Account, not
		// player, and its third field is the token now held.
		CallbackCenterUnity.swtichLogin("player");
		m = UnityHost.guestLogin();
		assertEquals("Account", m[0]);
		assertEquals(UserInfoManager.inst().getToken(), m[2].split("\\|")[2]);
	}
}
