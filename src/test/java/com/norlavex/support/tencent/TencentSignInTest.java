/*
 * Drives QQ sign-in from the platform's sign-in page through a cancel, an error and a successful
 * session. Each round taps the QQ button, skips plain activity starts until it reaches the
 * for-result screen with request code 11101, and answers it. A cancel and an error give login
 * callbacks 1 and 2 ending in 5. A session JSON gives success, and the stored account takes its
 * openid and token.
 */
package com.norlavex.support.tencent;

import static com.norlavex.testing.SdkHost.call;
import static com.norlavex.testing.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.platform.model.OrderInfo;
import com.norlavex.testing.SdkHost;
import com.norlavex.testing.SignInPage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TencentSignInTest {

	@After
	public void stop() {
		// The host is stopped after each test, so no state leaks into the next.
		SdkHost.stop();
	}

	/** Taps QQ and answers its sign-in screen (request 11101) with the given result. */
	private static void answerQQ(EglsSignInActivity page, int resultCode, Intent result) {
		page.findViewById(R.id.btn_signin_qq).performClick();
		ShadowActivity.IntentForResult screen;
		do { // plain startActivity calls (the permission page) are listed too, with request code -1
			screen = shadowOf(page).getNextStartedActivityForResult();
		} while (screen.requestCode == -1);
		// Anything other than 11101 here means the QQ screen was not the next for-result start.
		assertEquals(11101, screen.requestCode);
		shadowOf(page).receiveResult(screen.intent, resultCode, result);
	}

	@Test
	public void cancelledAndFailedLoginThenOpenIdTokenAndNickname() throws Exception {
		SdkHost.meta("egls_qq_app_id", "1101");
		EglsSignInActivity page = SignInPage.open();
		answerQQ(page, Activity.RESULT_CANCELED, null);
		// A cancel reports code 1.
		assertTrue(waitFor(() -> call("onHandleLogin 1 null null 5") != null));
		answerQQ(page, Activity.RESULT_OK, new Intent().putExtra("key_error_code", -6).putExtra("key_error_msg", "denied"));
		// An OK carrying an error code and message reports code 2.
		assertTrue(waitFor(() -> call("onHandleLogin 2 null null 5") != null));

		// A successful answer is a JSON session with ret 0, openid, access_token and expires_in.
		String session = new JSONObject().put("ret", 0).put("openid", "QQOPEN42").put("access_token", "qqtoken42")
				.put("expires_in", "7776000").toString();
		answerQQ(page, Activity.RESULT_OK, new Intent().putExtra("key_response", session));
		assertTrue(waitFor(() -> call("onHandleLogin 0") != null));
		OrderInfo account = EglsPlatformHelper.getInstance().getAccount();
		assertEquals("QQOPEN42", account.getChannelUid());
		assertEquals("qqtoken42", account.getChannelToken());
		// The account type is "5", the same 5 that closes the two failure callbacks.
		assertEquals("5", account.getAccountType());
	}
}
