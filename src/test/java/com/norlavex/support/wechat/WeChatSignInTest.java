package com.norlavex.support.wechat;

import static com.norlavex.testing.SdkHost.call;
import static com.norlavex.testing.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.testing.SdkHost;
import com.norlavex.testing.SignInPage;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WeChatSignInTest {

	@After
	public void stop() {
		SdkHost.stop();
	}

	/** Taps WeChat; WeChat gets the auth request and answers through the SDK's channel to WeChatSocialEntryActivity. */
	private static void weChatAnswers(EglsSignInActivity page, int errCode, String code) {
		page.findViewById(R.id.btn_signin_wechat).performClick();
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.tencent.mm", request.getComponent().getPackageName());
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.errStr = "denied";
		resp.code = code;
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = page.getPackageName();
		args.bundle = new Bundle();
		resp.toBundle(args.bundle);
		MMessageActV2.send(page, args);
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Robolectric.buildActivity(WeChatSocialEntryActivity.class, answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token")).create();
	}

	@Test
	public void missingAppDeniedAuthAndAuthCode() throws Exception {
		SdkHost.meta("egls_wx_app_id", "wx0123456789abcdef");
		SdkHost.meta("egls_wx_secret", "wx-secret");
		EglsSignInActivity page = SignInPage.open();
		page.findViewById(R.id.btn_signin_wechat).performClick();
		assertTrue(waitFor(() -> call("onHandleLogin 1 null null 4 null {\"type\":\"WeChat\",\"message\":\"Close UI\"}") != null));

		// WeChat installed, signed with WeChat's certificate
		Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		cert.setAccessible(true);
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		weChat.signatures = new Signature[]{new Signature((String) cert.get(null))};
		shadowOf(page.getPackageManager()).installPackage(weChat);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		weChatAnswers(page, BaseResp.ErrCode.ERR_AUTH_DENIED, null);
		assertTrue(waitFor(() -> call("onHandleLogin 2 null null 4 null {\"type\":\"WeChat\",\"message\":\"denied\",\"errCode\":-4}") != null));
		weChatAnswers(page, BaseResp.ErrCode.ERR_OK, "wx-auth-code");
		assertEquals("wx-auth-code", EglsPlatformHelper.getInstance().getAccount().getReturnUrl());
	}
}
