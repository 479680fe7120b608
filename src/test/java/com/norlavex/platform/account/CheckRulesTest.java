/*
 * Opens the rules screen from the sign-in screen's terms link while the fake passport is held, and
 * checks that it first shows the loading text. It then waits for the agreement and policy text to
 * arrive with the profile, and checks that accept reports onHandleAgreement true and closes the
 * screen. Clearing PayChannelConfig's static agreement and policy content first keeps text left by
 * an earlier test from hiding the loading state.
 */
package com.norlavex.platform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.platform.components.PayChannelConfig;
import com.norlavex.testing.SdkHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The terms link of the sign-in screen shows the agreement and policy once the profile has loaded them. */
@RunWith(RobolectricTestRunner.class)
public class CheckRulesTest {

	@After
	public void tearDown() {
		SdkHost.stop();
	}

	@Test
	public void rulesShownWhenLoadedAndAcceptReported() throws Exception {
		SdkHost.start();
		PayChannelConfig.agreementContent = null;
		PayChannelConfig.policyContent = null;
		EglsPlatformHelper.getInstance().initApplication(RuntimeEnvironment.getApplication());
		Activity game = SdkHost.gameActivity();
		// Declared outside the block so the screen built while the server is held can still be
		// checked after it is released.
		EglsCheckRulesActivity rules;
		synchronized (SdkHost.server) { // the passport answers once the screen is open
			EglsPlatform.initActivity(game, "1.0", SdkHost.handler());
			EglsPlatform.eglsLogin(1);
			EglsSignInActivity signIn = Robolectric.buildActivity(EglsSignInActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
			signIn.findViewById(R.id.btn_signin_rules).performClick();
			rules = Robolectric.buildActivity(EglsCheckRulesActivity.class, shadowOf(signIn).getNextStartedActivity()).setup().get();
		}
		TextView agreement = rules.findViewById(R.id.tv_rules_agreement);
		TextView policy = rules.findViewById(R.id.tv_rules_policy);
		// Checked just after the block ends, when the profile has not yet filled the texts.
		assertEquals(rules.getString(R.string.egls_agp_acc_loading), agreement.getText().toString());

		// The texts change only once the profile response is applied, which needs the server
		// released above.
		assertTrue(SdkHost.waitFor(() -> agreement.getText().toString().startsWith("User agreement")
				&& policy.getText().toString().startsWith("Privacy policy")));
		rules.findViewById(R.id.btn_rules_accept).performClick();
		assertEquals("onHandleAgreement true", SdkHost.call("onHandleAgreement"));
		assertTrue(rules.isFinishing());
	}
}
