/*
 * Exercises the sign-in screen's forms against SdkHost.server. The helpers pick a form by its
 * button, type into fields and submit, and the captcha is read back from the server. setUp opens a
 * fresh signIn for each test and the helpers act on that field, so the tests reassign it whenever
 * eglsSwitch or eglsLogin starts a new screen. Mobile and mail registration both end as account
 * type 1, while a wrong captcha gives a toast and no login callback.
 */
package com.norlavex.platform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sign-in screen's forms: register by mobile and by mail, password reset, identity check. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * Reassigned each time a new sign-in screen is built, so the helpers act on the current one.
	 */
	private EglsSignInActivity signIn;

	@Before
	public void setUp() throws Exception {
		signIn = SignInPage.open();
	}

	@After
	public void tearDown() {
		SdkHost.stop();
	}

	private void type(int id, String text) {
		((EditText) signIn.findViewById(id)).setText(text);
	}

	/** Fills the form, has the captcha sent and returns it. */
	private String sendCaptcha(int page, String identity, String secret) throws Exception {
		signIn.findViewById(page).performClick();
		type(R.id.et_signin_identity, identity);
		type(R.id.et_signin_secret, secret);
		signIn.findViewById(R.id.btn_signin_send).performClick();
		// Waits until the server has stored a captcha for this identity, because it appears only
		// after the send request completes.
		assertTrue(SdkHost.waitFor(() -> SdkHost.server.getCaptcha(identity) != null));
		return SdkHost.server.getCaptcha(identity);
	}

	private void submit(String captcha, String toast) throws Exception {
		// Reset so an older toast cannot match the expected prefix.
		ShadowToast.reset();
		type(R.id.et_signin_captcha, captcha);
		signIn.findViewById(R.id.btn_signin_submit).performClick();
		// A null toast skips the check, for submits whose outcome is read from the login callback
		// instead.
		if (toast != null) {
			// String.valueOf turns a missing toast into the text null, so startsWith does not
			// throw before any toast appears.
			assertTrue(SdkHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(toast)));
		}
	}

	@Test
	public void registerByMobileAndByMail() throws Exception {
		String captcha = sendCaptcha(R.id.btn_signin_register, "13800000001", "pw1");
		// The x prefix makes the captcha wrong, and no onHandleLogin call may follow.
		submit("x" + captcha, "Wrong captcha");
		assertNull(SdkHost.call("onHandleLogin"));
		submit(captcha, null);
		assertEquals("1", SignInPage.loginCall()[4]);

		SdkHost.calls.clear();
		EglsPlatform.eglsSwitch();
		// eglsSwitch starts a new chooser from the game activity, and the field is rebuilt from
		// it.
		signIn = Robolectric.buildActivity(EglsSignInActivity.class, shadowOf(EglsBase.gameActivity).getNextStartedActivity()).setup().get();
		submit(sendCaptcha(R.id.btn_signin_register, "p1@mail.com", "pw2"), null);
		assertEquals("1", SignInPage.loginCall()[4]);
		// The server keeps the password typed at registration for the mail account.
		assertEquals("pw2", SdkHost.server.getPassword("p1@mail.com"));
	}

	@Test
	public void unreachableServerLeavesTheFormUsable() throws Exception {
		signIn.findViewById(R.id.btn_signin_register).performClick();
		type(R.id.et_signin_identity, "13800000002");
		// The server is stopped after the form is filled, so the send request fails.
		SdkHost.stop();
		signIn.findViewById(R.id.btn_signin_send).performClick();
		assertTrue(SdkHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Request failed")));
		// The progress dialog must be dismissed after the failure so the form can be used again.
		assertTrue(SdkHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
	}

	@Test
	public void resetPasswordThenVerifyIdentity() throws Exception {
		SdkHost.server.addAccount("13800000009", "old");
		// The secret is empty for a reset; the server replaces the password, and the new one is
		// read back from it.
		submit(sendCaptcha(R.id.btn_signin_forget, "13800000009", ""), "A new password was sent");
		String password = SdkHost.server.getPassword("13800000009");
		assertNotEquals("old", password);
		type(R.id.et_signin_user, "13800000009");
		type(R.id.et_signin_password, password);
		signIn.findViewById(R.id.btn_signin_login).performClick();
		SignInPage.loginCall();

		// next sign-in, still in session: the identity check, then the login ends with the account query
		SdkHost.calls.clear();
		// Auto-login is turned off so eglsLogin shows the chooser while the session is still open.
		EglsPlatformHelper.getInstance().setAutoLoginAllowed(false);
		EglsPlatform.eglsLogin(1);
		signIn = Robolectric.buildActivity(EglsSignInActivity.class, shadowOf(EglsBase.gameActivity).getNextStartedActivity()).setup().get();
		signIn.findViewById(R.id.btn_signin_verify).performClick();
		type(R.id.et_signin_identity, "Li Lei");
		type(R.id.et_signin_secret, "12345");
		// The number 12345 is rejected, and the 18-character number typed next is accepted.
		submit("", "Invalid identity");
		type(R.id.et_signin_secret, "11010519491231002X");
		submit("", null);
		SignInPage.loginCall();
		assertTrue(signIn.isFinishing());

		// after a switch, no session: the identity check acts for the cached account
		SdkHost.calls.clear();
		EglsPlatform.eglsSwitch();
		signIn = Robolectric.buildActivity(EglsSignInActivity.class, shadowOf(EglsBase.gameActivity).getNextStartedActivity()).setup().get();
		signIn.findViewById(R.id.btn_signin_verify).performClick();
		type(R.id.et_signin_secret, "11010519491231002X");
		// Right after the switch no name has been typed yet, so the check fails until the name is
		// added.
		submit("", "Invalid identity");
		type(R.id.et_signin_identity, "Li Lei");
		submit("", null);
		SignInPage.loginCall();
		assertTrue(signIn.isFinishing());
	}
}
