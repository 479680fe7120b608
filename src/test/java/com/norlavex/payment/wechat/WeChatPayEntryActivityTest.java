/*
 * Pays three times on the CN pay page with WeChat and feeds each answer back through
 * WeChatPayEntryActivity. The game must get code 1 on a cancel, 2 on a failure and 0 on success.
 * The app id and secret meta-data and WeChatApp.install come before the payments so that the
 * WeChat button can start the app.
 */
package com.norlavex.payment.wechat;

import static com.norlavex.testing.SdkHost.call;
import static com.norlavex.testing.SdkHost.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.norlavex.platform.R;
import com.norlavex.platform.payment.EglsPayActivity;
import com.norlavex.testing.PayPage;
import com.norlavex.testing.SdkHost;
import com.norlavex.testing.WeChatApp;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeChatPayEntryActivityTest {

	@After
	public void stop() {
		SdkHost.stop();
	}

	/** Pays on the CN pay page with WeChat; WeChat answers the pay request with errCode to WeChatPayEntryActivity. */
	private static void payWithWeChat(int errCode) throws Exception {
		EglsPayActivity page = PayPage.open("");
		page.findViewById(R.id.ib_pay_wechat).performClick();
		// peek leaves the started request in place and only waits until the click has started an
		// activity.
		assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		// Only create is run; the entry activity must take the answer from its intent at that
		// point.
		Robolectric.buildActivity(WeChatPayEntryActivity.class, WeChatApp.answer(resp)).create();
	}

	@Test
	public void cancelFailureAndPaymentReachTheGame() throws Exception {
		SdkHost.meta("egls_wx_app_id", "wx0123456789abcdef");
		SdkHost.meta("egls_wx_secret", "wx-secret");
		PayPage.signIn("EGLS", "CN");
		WeChatApp.install();
		payWithWeChat(BaseResp.ErrCode.ERR_USER_CANCEL);
		assertTrue(waitFor(() -> call("onHandlePay 1 null") != null));
		payWithWeChat(BaseResp.ErrCode.ERR_COMM);
		assertTrue(waitFor(() -> call("onHandlePay 2 null") != null));
		payWithWeChat(BaseResp.ErrCode.ERR_OK);
		// The success text ends with a space, where the failure texts end with null.
		assertTrue(waitFor(() -> call("onHandlePay 0 ") != null));
	}
}
