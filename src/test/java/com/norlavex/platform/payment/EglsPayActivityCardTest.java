/*
 * Drives the pay page through its carrier-card form and through one refused order, using
 * Robolectric and the SdkHost server. Each test signs in through PayPage and opens
 * EglsPayActivity. It reads the outcome from the toasts and alert dialogs that ShadowToast and
 * ShadowAlertDialog record, with submit, toasted and answer as the shared steps. SdkHost.stop runs
 * after each test to tear the host down.
 */
package com.norlavex.platform.payment;

import static com.norlavex.testing.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.testing.PayPage;
import com.norlavex.testing.SdkHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EglsPayActivityCardTest {

	@After
	public void stop() {
		SdkHost.stop();
	}

	/**
	 * Fills both form fields and presses submit, so each call replaces whatever the previous call
	 * typed. An empty string leaves a field blank, which is how the validation toasts are reached.
	 */
	private static void submit(EglsPayActivity page, String number, String password) {
		((EditText) page.findViewById(R.id.et_pay_number)).setText(number);
		((EditText) page.findViewById(R.id.et_pay_password)).setText(password);
		page.findViewById(R.id.btn_pay_submit).performClick();
	}

	/**
	 * Compares the resolved string, not the resource id, because ShadowToast only exposes the
	 * latest toast's text. A later toast with other text makes this false.
	 */
	private static boolean toasted(EglsPayActivity page, int text) throws Exception {
		return waitFor(() -> page.getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The carrier's answer: the dialog after the progress dialog. */
	private static AlertDialog answer() throws Exception {
		// ProgressDialog is itself an AlertDialog subclass, so the wait skips the progress dialog
		// shown during the request. It returns only once a non-progress dialog is the latest one.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void cardFormChecksItsFieldsAndShowsTheCarrierAnswer() throws Exception {
		PayPage.signIn("EGLS", "CN");
		// 6 is no China Mobile card value: the form stays closed
		EglsPayActivity page = PayPage.open("");
		page.findViewById(R.id.ib_pay_mobile).performClick();
		// The tip_44 toast is the only feedback, and the number field staying GONE shows that the
		// form never opened.
		assertTrue(toasted(page, R.string.egls_agp_sys_tip_44));
		assertEquals(View.GONE, page.findViewById(R.id.et_pay_number).getVisibility());

		// A second eglsPay call, with "30" as its first argument, starts a fresh EglsPayActivity
		// from the game activity. That started intent is built here directly instead of going
		// through PayPage.open.
		EglsPlatform.eglsPay("30", "gems300", "300 gems", "cp-2", "");
		page = Robolectric.buildActivity(EglsPayActivity.class, shadowOf(PayPage.game.get()).getNextStartedActivity()).setup().get();
		page.findViewById(R.id.ib_pay_mobile).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.et_pay_number).getVisibility());
		assertEquals(page.getString(R.string.egls_agp_text_chinamobile), ((TextView) page.findViewById(R.id.tv_pay_title)).getText().toString());
		// An empty number gives tip_46 and a number without a password gives tip_47. Neither sends
		// an order, so the server has no last order id yet.
		submit(page, "", "");
		assertTrue(toasted(page, R.string.egls_agp_sys_tip_46));
		submit(page, "1234567890", "");
		assertTrue(toasted(page, R.string.egls_agp_sys_tip_47));
		assertNull(SdkHost.server.getLastOrderId());

		// Before addCard the server refuses the card. Its message is shown, and dismissing it
		// leaves the page open for another try.
		submit(page, "1234567890", "0000");
		AlertDialog refused = answer();
		assertEquals("Card not accepted", shadowOf(refused).getMessage().toString());
		refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> !refused.isShowing()));
		assertFalse(page.isFinishing());

		SdkHost.server.addCard("1234567890", "0000");
		// Reset so that answer() cannot return the refused dialog from the previous round.
		ShadowAlertDialog.reset();
		submit(page, "1234567890", "0000");
		AlertDialog paid = answer();
		// The success message carries the order id the server just created, and the server marks
		// that order paid. Only this dialog's button finishes the page.
		assertEquals("Paid, order " + SdkHost.server.getLastOrderId(), shadowOf(paid).getMessage().toString());
		assertTrue(SdkHost.server.isPaid(SdkHost.server.getLastOrderId()));
		paid.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		EglsPayActivity closed = page;
		assertTrue(waitFor(closed::isFinishing));
	}

	@Test
	public void refusedWeChatOrderHidesTheProgressAndShowsTheMessage() throws Exception {
		PayPage.signIn("EGLS", "CN");
		EglsPayActivity page = PayPage.open("");
		// With tokens forgotten the server refuses the order. The message is toasted and the
		// progress dialog is no longer showing.
		SdkHost.server.forgetTokens();
		page.findViewById(R.id.ib_pay_wechat).performClick();
		assertTrue(waitFor(() -> "Please log in again".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
