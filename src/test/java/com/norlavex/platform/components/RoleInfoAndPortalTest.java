/*
 * Sets publishment area KR and the Google pay channel, then checks three things. initActivity puts
 * the helper's web view at index 0 of the game's root; a guest login loads the portal URL with the
 * login token and uid; and role info passed to updateRoleInfo appears in the form of the next
 * passport request. That request is caught by a second local HttpServer: passportHost is pointed
 * at it, eglsPay is started, and the server records the body and answers 500.
 */
package com.norlavex.platform.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.payment.EglsPayActivity;
import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.ViewUtil;
import com.norlavex.testing.SdkHost;
import com.norlavex.testing.SignInPage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** KR builds show the portal in the game's web view after login; role info goes along with later requests. */
@RunWith(RobolectricTestRunner.class)
public class RoleInfoAndPortalTest {

	@After
	public void tearDown() {
		SdkHost.stop();
	}

	@Test
	public void portalOpensWithTheLoginAndRoleInfoIsSent() throws Exception {
		SdkHost.start();
		SdkHost.meta("egls_publishment_area", "KR");
		SdkHost.meta("egls_pay_channel", "GOOGLE");
		EglsPlatformHelper.getInstance().initApplication(RuntimeEnvironment.getApplication());
		Activity game = SdkHost.gameActivity();
		EglsPlatform.initActivity(game, "1.0", SdkHost.handler());
		assertTrue(SdkHost.waitFor(() -> SdkHost.call("onHandleProfile 0") != null));
		// The web view is in the root once profile code 0 has been reported.
		assertEquals(EglsPlatformHelper.getInstance().getWebView(), ViewUtil.getRoot(game).getChildAt(0));

		EglsPlatform.eglsLogin(1);
		Robolectric.buildActivity(EglsSignInActivity.class, shadowOf(game).getNextStartedActivity()).setup().get()
				.findViewById(R.id.btn_signin_guest).performClick();
		String[] login = SignInPage.loginCall();
		// Portal query: eglsticket is the token at index 2, eglsaccount the uid at index 3, and
		// userToken the fixed 123456.
		assertEquals(Settings.portalURL + "?eglsticket=" + login[2] + "&eglsaccount=" + login[3] + "&userToken=123456",
				shadowOf(EglsPlatformHelper.getInstance().getWebView()).getLastLoadedUrl());
		assertTrue(Settings.portalURL.startsWith("http://127.0.0.1:"));

		Bundle role = new Bundle();
		role.putString("serverId", "s9");
		role.putString("roleId", "r7");
		role.putInt("roleLevel", 12);
		role.putInt("vipLevel", 3);
		EglsPlatformHelper.getInstance().updateRoleInfo(role);
		// what the next passport request carries on the wire
		String[] form = new String[1];
		// Port 0 lets the system pick a free port, which getAddress reads back below.
		HttpServer wire = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Saves the body as UTF-8 text and answers 500 with no body, since only the request is
		// checked.
		wire.createContext("/", ex -> {
			form[0] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		wire.start();
		Settings.passportHost = "127.0.0.1:" + wire.getAddress().getPort();
		shadowOf(game).clearNextStartedActivities();
		// Starting the payment and building EglsPayActivity from its intent is what sends the
		// request.
		EglsPlatform.eglsPay("0.99", "gem1", "Gems", "u,r7,o1,s9,gem1", "");
		Robolectric.buildActivity(EglsPayActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		assertTrue(SdkHost.waitFor(() -> form[0] != null));
		wire.stop(0);
		// Each field is matched between two ampersands, so it must stand inside the form with
		// exactly that value; level=120, for example, would not match level=12.
		for (String field : new String[]{"subgame=s9", "roleId=r7", "level=12", "vipLevel=3", "productId=gem1"}) {
			assertTrue(form[0], form[0].contains("&" + field + "&"));
		}
	}
}
