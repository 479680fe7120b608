/*
 * Drives the bind screen that a signed-in guest opens on entering the game. Each open starts
 * EglsChannelBindActivity anew and clicks one page button. A bind or rebind sends a captcha, reads
 * it back from the test server and submits, and submit waits for a toast with the given start. The
 * bound identities and passwords are then checked on the server.
 */
package com.norlavex.platform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.components.EglsBase;
import com.norlavex.testing.SdkHost;
import com.norlavex.testing.SignInPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The bind screen of a guest: mobile and mail bind and rebind, password change, captcha check. */
@RunWith(RobolectricTestRunner.class)
public class BindTest {

	private EglsChannelBindActivity bind;

	@Before
	public void setUp() throws Exception {
		// Each test starts as a guest whose login has finished.
		SignInPage.open().findViewById(R.id.btn_signin_guest).performClick();
		SignInPage.loginCall();
	}

	@After
	public void tearDown() {
		SdkHost.stop();
	}

	private void open(int page) {
		// The bind activity is built from the intent onEnterGame started, so each open gets a
		// fresh screen after the last one finished.
		EglsPlatform.onEnterGame();
		bind = Robolectric.buildActivity(EglsChannelBindActivity.class, shadowOf(EglsBase.gameActivity).getNextStartedActivity()).setup().get();
		bind.findViewById(page).performClick();
	}

	private void type(String identity, String secret, String captcha) {
		((EditText) bind.findViewById(R.id.et_bind_identity)).setText(identity);
		((EditText) bind.findViewById(R.id.et_bind_secret)).setText(secret);
		((EditText) bind.findViewById(R.id.et_bind_captcha)).setText(captcha);
	}

	private String sendCaptcha(String identity, String secret) throws Exception {
		type(identity, secret, "");
		bind.findViewById(R.id.btn_bind_send).performClick();
		// The server keeps the captcha it sent for each identity, and the test reads it from
		// there.
		assertTrue(SdkHost.waitFor(() -> SdkHost.server.getCaptcha(identity) != null));
		return SdkHost.server.getCaptcha(identity);
	}

	private void submit(String toast) throws Exception {
		ShadowToast.reset();
		bind.findViewById(R.id.btn_bind_submit).performClick();
		// String.valueOf turns a null toast text into "null", so startsWith never throws while
		// waiting.
		assertTrue(SdkHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(toast)));
	}

	@Test
	public void bindAndRebindMobileAndMail() throws Exception {
		// Runs once with mobile numbers and once with mail addresses.
		for (String[] ids : new String[][]{{"13800000005", "13800000006"}, {"g@mail.com", "h@mail.com"}}) {
			open(R.id.btn_bind_account);
			type(ids[0], "pw", sendCaptcha(ids[0], "pw"));
			submit(ids[0] + " bound");
			assertTrue(bind.isFinishing());
			open(R.id.btn_bind_rebind);
			// Rebind passes an empty secret: the password moves from the old identity to the new
			// one, and the old one is left without any.
			type(ids[1], "", sendCaptcha(ids[1], ""));
			submit(ids[1] + " bound");
			assertEquals("pw", SdkHost.server.getPassword(ids[1]));
			assertNull(SdkHost.server.getPassword(ids[0]));
		}
		// the bound mobile now changes its password
		open(R.id.btn_bind_password);
		// On the password page the first field holds the old password: bad is rejected, pw is
		// accepted, and the mobile's password becomes pw2.
		type("bad", "pw2", "");
		submit("Wrong password");
		type("pw", "pw2", "");
		submit("Password changed");
		assertEquals("pw2", SdkHost.server.getPassword("13800000006"));
	}

	@Test
	public void captchaValidate() throws Exception {
		open(R.id.btn_bind_account);
		String captcha = sendCaptcha("13800000007", "pw");
		ShadowToast.reset();
		// The x prefix makes the captcha wrong, and the unchanged one is then valid.
		EglsPlatformHelper.getInstance().requestCaptchaValidate("x" + captcha);
		assertTrue(SdkHost.waitFor(() -> "Wrong captcha".equals(ShadowToast.getTextOfLatestToast())));
		EglsPlatformHelper.getInstance().requestCaptchaValidate(captcha);
		assertTrue(SdkHost.waitFor(() -> "Captcha valid".equals(ShadowToast.getTextOfLatestToast())));
	}
}
