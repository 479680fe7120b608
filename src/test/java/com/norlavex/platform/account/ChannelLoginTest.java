/*
 * Logs in through five channels in turn (Google, Facebook, WeChat, QQ and Crunchyroll). For each
 * one, login opens the chooser, clicks the channel button and lets a Channel lambda play the
 * channel's side, then checks the login callback, the cached account type and that the chooser
 * finishes. Account types 2 to 6 are expected in that order, and the five returned passport uids
 * must all differ. The test sets the Facebook token and profile, and tearDown clears them. A final
 * new process logs the cached Crunchyroll account in again without starting any page.
 */
package com.norlavex.platform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.platform.components.EglsPlatformNativeHelper;
import com.norlavex.support.crunchyroll.CRSignInActivity;
import com.norlavex.support.facebook.FacebookSignInActivity;
import com.norlavex.support.wechat.WeChatSocialEntryActivity;
import com.norlavex.testing.SdkHost;
import com.norlavex.testing.WeChatApp;
import com.norlavex.testing.SignInPage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

/** Each third-party sign-in ends in the passport channel auth: one passport account per channel user. */
@RunWith(RobolectricTestRunner.class)
public class ChannelLoginTest {

	private Activity game;

	@After
	public void tearDown() {
		SdkHost.stop();
		if (FacebookSdk.isInitialized()) { // the Facebook session outlives the test otherwise
			AccessToken.setCurrentAccessToken(null);
			Profile.setCurrentProfile(null);
		}
	}

	/**
	 * Plays the channel's part after its button is clicked: each lambda below either returns a
	 * result to the sign-in screen or drives the activity that screen started.
	 */
	interface Channel {
		void answer(EglsSignInActivity signIn) throws Exception;
	}

	/** Opens the chooser, taps the channel, lets the channel answer; returns the passport uid reported to the game. */
	private String login(Runnable open, int button, String accountType, Channel channel) throws Exception {
		// Cleared first so loginCall reads this login's callback and getNextStartedActivity
		// returns the chooser just opened.
		SdkHost.calls.clear();
		shadowOf(game).clearNextStartedActivities();
		open.run();
		EglsSignInActivity signIn = Robolectric.buildActivity(EglsSignInActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// Zero skips the click, for the automatic login of a cached account where no channel
		// button is pressed.
		if (button != 0) {
			signIn.findViewById(button).performClick();
		}
		channel.answer(signIn);
		// Fields used by index: 2 is the login token, 3 the passport uid and 4 the account type,
		// as the checks below compare them.
		String[] login = SignInPage.loginCall();
		assertEquals(EglsPlatformNativeHelper.getLoginToken(), login[2]);
		assertEquals(accountType, login[4]);
		assertEquals(accountType, EglsPlatformHelper.getInstance().getCachedAccount().getAccountType());
		assertTrue(signIn.isFinishing());
		return login[3];
	}

	private static void google(EglsSignInActivity signIn) {
		ShadowActivity.IntentForResult picker = shadowOf(signIn).getNextStartedActivityForResult();
		shadowOf(signIn).receiveResult(picker.intent, Activity.RESULT_OK, picker.intent);
	}

	@Test
	public void channelUsersGetTheirPassportAccounts() throws Exception {
		// App ids and the WeChat secret are set as metadata before initApplication and
		// initActivity run.
		SdkHost.start();
		SdkHost.meta("egls_qq_app_id", "1101");
		SdkHost.meta("egls_facebook_app_id", "1234");
		SdkHost.meta("egls_wx_app_id", "wx42");
		SdkHost.meta("egls_wx_secret", "wxsecret");
		EglsPlatformHelper.getInstance().initApplication(RuntimeEnvironment.getApplication());
		game = SdkHost.gameActivity();
		EglsPlatform.initActivity(game, "1.0", SdkHost.handler());
		assertTrue(SdkHost.waitFor(() -> SdkHost.call("onHandleProfile 0") != null));
		// the player is signed in to Facebook, and WeChat (signed by WeChat) is installed
		AccessToken.setCurrentAccessToken(new AccessToken("fbtoken", "1234", "fb42", Arrays.asList("public_profile", "email"), null, null, null, null, null));
		Profile.setCurrentProfile(null); // an earlier test's profile may lack fields its equals reads
		Profile.setCurrentProfile(new Profile("fb42", "Fb", "", "Player", "Fb Player", null));
		WeChatApp.install();

		// A set, so two channels returning the same uid would leave its size below five.
		Set<String> uids = new HashSet<>();
		uids.add(login(() -> EglsPlatform.eglsLogin(1), R.id.btn_signin_google, "2", ChannelLoginTest::google));
		// Facebook: the chooser starts FacebookSignInActivity, and the test builds it from that
		// intent; with the token and profile set above, setup alone is enough to finish the login.
		uids.add(login(EglsPlatform::eglsSwitch, R.id.btn_signin_facebook, "3", s ->
				Robolectric.buildActivity(FacebookSignInActivity.class, shadowOf(s).getNextStartedActivity()).setup()));
		// WeChat: an auth response carrying a code is delivered to the entry activity, in the way
		// the WeChat app answers.
		uids.add(login(EglsPlatform::eglsSwitch, R.id.btn_signin_wechat, "4", s -> {
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.code = "wxcode42";
			Robolectric.buildActivity(WeChatSocialEntryActivity.class).setup().get().onResp(resp);
		}));
		uids.add(login(EglsPlatform::eglsSwitch, R.id.btn_signin_qq, "5", SdkHost::runScreen));
		String crUid = login(EglsPlatform::eglsSwitch, R.id.btn_signin_cr, "6", s -> {
			// Crunchyroll: the chooser starts CRSignInActivity with a url extra for the sign-in
			// page.
			Intent page = shadowOf(s).getNextStartedActivity();
			CRSignInActivity cr = Robolectric.buildActivity(CRSignInActivity.class, page).setup().get();
			// the page's sign-in button (the web view runs no script here)
			String html = new Scanner(new URL(page.getStringExtra("url").replace("https:", "http:")).openStream()).useDelimiter("\\A").next();
			// Cuts out the JSON between JSON.stringify( and the closing ))' and passes it to
			// onCallback in the page script's place; 15 is the length of JSON.stringify( so the
			// cut starts just after it.
			cr.onCallback(new JSONObject(html.substring(html.indexOf("JSON.stringify(") + 15, html.indexOf("))'"))).toString());
		});
		uids.add(crUid);
		assertEquals(5, uids.size());
		// next start: the cached Crunchyroll account logs in with its stored channel token, without the page
		SdkHost.newProcess();
		EglsPlatform.initActivity(game, "1.0", SdkHost.handler());
		// The lambda asserts that no activity was started, so the login completes with the stored
		// token alone and gives back the same uid.
		assertEquals(crUid, login(() -> EglsPlatform.eglsLogin(1), 0, "6", s -> assertNull(shadowOf(s).getNextStartedActivity())));
	}
}
