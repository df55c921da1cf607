/*
 * Checks the two static helpers the login and register screens use. The phone number check is
 * tried on valid, short, long, wrong-prefix, prefixed and empty input, and the rapid-click guard
 * is tried on clicks close together and far apart.
 */
package com.talrorel.teacher.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the login and register screens rest on: the phone number check and the rapid-click guard. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void phoneNumberIsElevenDigitsStartingWith13To18() {
        assertTrue(PhoneNumberValidator.isPhoneNumber("13812345678"));
        assertTrue(PhoneNumberValidator.isPhoneNumber("18912345678"));
        assertFalse(PhoneNumberValidator.isPhoneNumber("1381234567"));   // 10 digits
        assertFalse(PhoneNumberValidator.isPhoneNumber("138123456789")); // 12 digits
        assertFalse(PhoneNumberValidator.isPhoneNumber("12812345678"));  // second digit 2
        assertFalse(PhoneNumberValidator.isPhoneNumber("+8613812345678"));
        assertFalse(PhoneNumberValidator.isPhoneNumber(""));
    }

    @Test
    public void secondClickWithinHalfASecondIsRapid() throws InterruptedException {
        // The guard keeps its last click between calls, so sleeping past its window first keeps a
        // click from an earlier test from affecting this result.
        Thread.sleep(510);
        assertFalse(RapidClickGuard.isRapidClick());
        assertTrue(RapidClickGuard.isRapidClick());
        assertTrue(RapidClickGuard.isRapidClick());
        Thread.sleep(510);
        assertFalse(RapidClickGuard.isRapidClick());
    }
}
