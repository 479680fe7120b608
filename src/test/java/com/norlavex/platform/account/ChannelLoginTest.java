package com.norlavex.platform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.platform.components.EglsPlatformNativeHelper;
import com.norlavex.support.crunchyroll.CRSignInActivity;
import com.norlavex.support.facebook.FacebookSignInActivity;
import com.norlavex.support.wechat.WeChatSocialEntryActivity;
import com.norlavex.testing.SdkHost;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Third-party login from the sign-in chooser: channel sign-in, passport channel auth, account query. */
@RunWith(RobolectricTestRunner.class)
public class ChannelLoginTest {

	private Activity game;
	private EglsSignInActivity signIn;

	@Before
	public void setUp() throws Exception {
		SdkHost.start();
		SdkHost.meta("egls_qq_app_id", "1101");
		SdkHost.meta("egls_facebook_app_id", "1234");
		SdkHost.meta("egls_wx_app_id", "wx42");
		SdkHost.meta("egls_wx_secret", "wxsecret");
		EglsPlatformHelper.getInstance().initApplication(RuntimeEnvironment.getApplication());
		game = SdkHost.gameActivity();
		EglsPlatform.initActivity(game, "1.0", SdkHost.handler());
		assertTrue(SdkHost.waitFor(() -> SdkHost.call("onHandleProfile 0") != null));
		EglsPlatform.eglsLogin(1);
		signIn = Robolectric.buildActivity(EglsSignInActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	@After
	public void tearDown() {
		SdkHost.stop();
	}

	private void assertLoggedIn(String accountType) throws Exception {
		assertTrue(SdkHost.waitFor(() -> SdkHost.call("onHandleLogin 0") != null));
		String[] login = SdkHost.call("onHandleLogin 0").split(" ");
		assertEquals(EglsPlatformNativeHelper.getLoginToken(), login[2]);
		assertEquals(accountType, login[4]);
		assertTrue(EglsPlatformNativeHelper.isLogin());
		assertTrue(signIn.isFinishing());
	}

	@Test
	public void google() throws Exception {
		signIn.findViewById(R.id.btn_signin_google).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(signIn).getNextStartedActivityForResult();
		shadowOf(signIn).receiveResult(picker.intent, Activity.RESULT_OK, picker.intent);
		assertLoggedIn("2");
	}

	@Test
	public void facebook() throws Exception {
		// the player is already signed in to Facebook
		AccessToken.setCurrentAccessToken(new AccessToken("fbtoken", "1234", "fb42", java.util.Arrays.asList("public_profile"), null, null, null, null, null));
		Profile.setCurrentProfile(new Profile("fb42", "Fb", null, "Player", "Fb Player", null));
		signIn.findViewById(R.id.btn_signin_facebook).performClick();
		Robolectric.buildActivity(FacebookSignInActivity.class, shadowOf(signIn).getNextStartedActivity()).setup();
		assertLoggedIn("3");
	}

	@Test
	public void weChat() throws Exception {
		// the WeChat app is installed: the SDK knows it by the signing certificate the SDK carries
		String sdk = new String(IWXAPI.class.getResourceAsStream("WXApiImplComm.class").readAllBytes(), StandardCharsets.ISO_8859_1);
		Matcher cert = Pattern.compile("308202eb[0-9a-f]+").matcher(sdk);
		assertTrue(cert.find());
		PackageInfo weChatApp = new PackageInfo();
		weChatApp.packageName = "com.tencent.mm";
		weChatApp.signatures = new Signature[]{new Signature(cert.group())};
		shadowOf(game.getPackageManager()).installPackage(weChatApp);
		signIn.findViewById(R.id.btn_signin_wechat).performClick();
		// WeChat answers the auth request with a code
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = "wxcode42";
		Robolectric.buildActivity(WeChatSocialEntryActivity.class).setup().get().onResp(resp);
		assertLoggedIn("4");
	}

	@Test
	public void qq() throws Exception {
		signIn.findViewById(R.id.btn_signin_qq).performClick();
		assertLoggedIn("5");
	}

	@Test
	public void crunchyroll() throws Exception {
		signIn.findViewById(R.id.btn_signin_cr).performClick();
		Intent page = shadowOf(signIn).getNextStartedActivity();
		CRSignInActivity cr = Robolectric.buildActivity(CRSignInActivity.class, page).setup().get();
		// the page's sign-in button (the web view runs no script here)
		String html = new Scanner(new URL(page.getStringExtra("url").replace("https:", "http:")).openStream()).useDelimiter("\\A").next();
		String js = html.substring(html.indexOf("JSON.stringify(") + 15, html.indexOf("))'"));
		cr.onCallback(new JSONObject(js).toString());
		assertLoggedIn("6");
	}
}
