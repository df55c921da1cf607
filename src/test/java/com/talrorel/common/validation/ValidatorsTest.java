/*
 * Checks each constraint validator alone by calling isValid directly with a null context. The
 * tests pin down which values pass and how null is treated: NotBlankValidator lets null through,
 * while the paging, grade and login validators reject it.
 */
package com.talrorel.common.validation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrorel.common.constants.PagingConstants;
import com.talrorel.common.enums.AppSrc;
import com.talrorel.common.enums.GradeType;

import org.junit.Test;

public class ValidatorsTest {

    @Test
    public void notBlankLetsNullPassButNotWhitespace() {
        NotBlankValidator v = new NotBlankValidator();
        // Null counts as valid here, so null is left to a separate not-null check; surrounding
        // spaces are fine as long as some non-blank text remains.
        assertTrue(v.isValid(null, null));
        assertTrue(v.isValid(" 张三 ", null));
        assertFalse(v.isValid(" \t ", null));
        assertFalse(v.isValid("", null));
    }

    @Test
    public void pageRequestActionTakesOnlyThePagingActions() {
        PageRequestActionValidator v = new PageRequestActionValidator();
        assertTrue(v.isValid(PagingConstants.PULL_UP, null));
        assertTrue(v.isValid(PagingConstants.PULL_DOWN, null));
        assertTrue(v.isValid(PagingConstants.ALL, null));
        assertFalse(v.isValid(99, null));
        assertFalse(v.isValid(null, null));
    }

    @Test
    public void supportedGradeTypeTakesOnlyGradeCodes() {
        SupportedGradeTypeValidator v = new SupportedGradeTypeValidator();
        // Every GradeType constant's code must pass, so a constant added later is covered without
        // changing this test; 0 must fail.
        for (GradeType type : GradeType.values()) {
            assertTrue(type.name(), v.isValid(type.getCode(), null));
        }
        assertFalse(v.isValid(0, null));
        assertFalse(v.isValid(null, null));
    }

    @Test
    public void supportedLoginTakesTeacherAndStudent() {
        SupportedLoginValidator v = new SupportedLoginValidator();
        assertTrue(v.isValid(AppSrc.TEACHER, null));
        assertTrue(v.isValid(AppSrc.STUDENT, null));
    }

    @Test
    public void supportedLoginRefusesNull() {
        // Unlike NotBlankValidator, this validator rejects a missing value.
        assertFalse(new SupportedLoginValidator().isValid(null, null));
    }
}
