/*
 * Checks InnUtils.isInnValueValid. A ten-digit value passes only with a correct final check digit,
 * a twelve-digit one only when both final digits check, and any other shape fails.
 */
package ru.galtavan.mobapp.util;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class InnUtilsTest {

    @Test
    public void organisationInnNeedsItsCheckDigit() {
        assertTrue(InnUtils.isInnValueValid("7707083893"));
        assertTrue(InnUtils.isInnValueValid("7830002293"));
        // Only the last digit differs from the valid value above.
        assertFalse(InnUtils.isInnValueValid("7707083894"));
    }

    @Test
    public void individualInnNeedsBothCheckDigits() {
        assertTrue(InnUtils.isInnValueValid("500100732259"));
        assertFalse(InnUtils.isInnValueValid("500100732250"));
        // This value and the one above each spoil one check digit: the eleventh here, the last one
        // above.
        assertFalse(InnUtils.isInnValueValid("500100732269"));
    }

    @Test
    public void otherShapesAreInvalid() {
        assertFalse(InnUtils.isInnValueValid(null));
        assertFalse(InnUtils.isInnValueValid(""));
        assertFalse(InnUtils.isInnValueValid("770708389"));
        assertFalse(InnUtils.isInnValueValid("77070838931"));
        // Input is not trimmed, so a leading space fails like the letter below.
        assertFalse(InnUtils.isInnValueValid(" 7707083893"));
        assertFalse(InnUtils.isInnValueValid("77070a3893"));
    }
}
