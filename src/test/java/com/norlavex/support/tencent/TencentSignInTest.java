package com.norlavex.support.tencent;

import static com.norlavex.testing.SdkHost.call;
import static com.norlavex.testing.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.platform.model.OrderInfo;
import com.norlavex.testing.SdkHost;
import com.norlavex.testing.SignInPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TencentSignInTest {

	@After
	public void stop() {
		SdkHost.stop();
	}

	@Test
	public void qqUserReachesThePlatformWithOpenIdTokenAndNickname() throws Exception {
		SdkHost.meta("egls_qq_app_id", "1101");
		EglsSignInActivity page = SignInPage.open();
		page.findViewById(R.id.btn_signin_qq).performClick();
		assertTrue(waitFor(() -> call("onHandleLogin") != null));
		OrderInfo account = EglsPlatformHelper.getInstance().getAccount();
		// the stand-in names its user "QQ" + the end of the openid
		String openId = account.getCurrency();
		assertEquals("QQ" + openId.substring(openId.length() - 6), account.getRemark());
		assertTrue(account.getReturnUrl().length() > 0 && !account.getReturnUrl().equals(openId));
		assertTrue(call("onHandleLogin"), call("onHandleLogin").startsWith("onHandleLogin 0 "));
	}
}
