/*
 * Tests WeChat sign-in from the sign-in page under Robolectric on one page in three steps: WeChat
 * not installed, WeChat denying the auth request, and WeChat granting it. Each step clicks the
 * WeChat button. WeChat's answers reach the app through WeChatSocialEntryActivity, built from the
 * intent WeChatApp.answer returns. Outcomes are read from the handler calls SdkHost records and
 * from the signed-in account.
 */
package com.norlavex.support.wechat;

import static com.norlavex.testing.SdkHost.call;
import static com.norlavex.testing.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.testing.SdkHost;
import com.norlavex.testing.SignInPage;
import com.norlavex.testing.WeChatApp;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeChatSignInTest {

	@After
	public void stop() {
		SdkHost.stop();
	}

	/** Taps WeChat; WeChat answers the auth request to WeChatSocialEntryActivity. */
	private static void weChatAnswers(EglsSignInActivity page, int errCode, String code) {
		// The click must come first, because WeChatApp.answer asserts that the next started
		// activity is the SDK's request to com.tencent.mm.
		page.findViewById(R.id.btn_signin_wechat).performClick();
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.errStr = "denied";
		resp.code = code;
		Robolectric.buildActivity(WeChatSocialEntryActivity.class, WeChatApp.answer(resp)).create();
	}

	@Test
	public void missingAppDeniedAuthAndAuthCode() throws Exception {
		// These are set before SignInPage.open, because open initialises the SDK, which reads this
		// meta-data.
		SdkHost.meta("egls_wx_app_id", "wx0123456789abcdef");
		SdkHost.meta("egls_wx_secret", "wx-secret");
		EglsSignInActivity page = SignInPage.open();
		page.findViewById(R.id.btn_signin_wechat).performClick();
		assertTrue(waitFor(() -> call("onHandleLogin 1 null null 4 null {\"type\":\"WeChat\",\"message\":\"Close UI\"}") != null));

		// Installing also clears the activities started so far, so answer sees the auth request
		// and not an earlier screen.
		WeChatApp.install();
		weChatAnswers(page, BaseResp.ErrCode.ERR_AUTH_DENIED, null);
		assertTrue(waitFor(() -> call("onHandleLogin 2 null null 4 null {\"type\":\"WeChat\",\"message\":\"denied\",\"errCode\":-4}") != null));
		weChatAnswers(page, BaseResp.ErrCode.ERR_OK, "wx-auth-code");
		// This is checked without waitFor, so the code must reach the account while the entry
		// activity is being created.
		assertEquals("wx-auth-code", EglsPlatformHelper.getInstance().getAccount().getChannelToken());
	}
}
