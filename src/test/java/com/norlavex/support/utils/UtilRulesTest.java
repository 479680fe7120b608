/*
 * Pins the rules of the AppUtil and FormatUtil helpers: encoded strings decode back unchanged, "0"
 * is not empty, e-mail addresses and phone numbers are masked for display, and an order id must be
 * a plain token.
 */
package com.norlavex.support.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void accountDataRoundTripsThroughEnCode() {
		// Covers the empty string and non-ASCII input, and each encoded form must hold no newline.
		for (String s : new String[]{"", "player01", "pässwörd 密碼 =+/", "a@b.com"}) {
			String stored = AppUtil.enCode(s);
			assertEquals(s, AppUtil.deCode(stored));
			assertFalse(stored.contains("\n"));
		}
		// Encoding has to change the text and not pass it through.
		assertNotEquals("player01", AppUtil.enCode("player01"));
	}

	@Test
	public void zeroIsNotEmpty() {
		assertFalse(FormatUtil.isEmpty("0"));
		assertTrue(FormatUtil.isEmpty(""));
		assertTrue(FormatUtil.isEmpty(null));
	}

	@Test
	public void mailAndPhoneAreMaskedForTheBanner() {
		assertTrue(FormatUtil.isEmail("abcdef@mail.com"));
		assertEquals("ab***@mail.com", FormatUtil.hideEmail("abcdef@mail.com"));
		assertEquals("a***@x.org", FormatUtil.hideEmail("a@x.org"));
		assertFalse(FormatUtil.isEmail("player01"));
		assertTrue(FormatUtil.isPhoneNumber("13812345678"));
		// 11 digits keep the first 3 and the last 4, with four stars; the 10-digit number keeps 2
		// and 2, with six stars.
		assertEquals("138****5678", FormatUtil.hidePhoneNumber("13812345678"));
		assertEquals("09******78", FormatUtil.hidePhoneNumber("0912345678"));
		assertFalse(FormatUtil.isPhoneNumber("player01"));
		// "1234" is too short to count as a phone number.
		assertFalse(FormatUtil.isPhoneNumber("1234"));
	}

	@Test
	public void eglsOrderIdIsAPlainId() {
		assertTrue(FormatUtil.isEGLSOrderId("EG170000000000000001"));
		assertFalse(FormatUtil.isEGLSOrderId(""));
		assertFalse(FormatUtil.isEGLSOrderId(null));
		assertFalse(FormatUtil.isEGLSOrderId("{\"orderId\":1}"));
		// JSON text and an id with a space are both refused.
		assertFalse(FormatUtil.isEGLSOrderId("EG1 2"));
	}
}
