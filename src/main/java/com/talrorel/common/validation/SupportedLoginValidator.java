/*
 * Accepts a login source only when it is the teacher or student value; null and every other value
 * are rejected.
 */
package com.talrorel.common.validation;

import com.talrorel.common.enums.AppSrc;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class SupportedLoginValidator implements ConstraintValidator<SupportedLogin, AppSrc> {

    @Override
    public void initialize(SupportedLogin supportedLogin) {

    }

    @Override
    public boolean isValid(AppSrc appSrc, ConstraintValidatorContext constraintValidatorContext) {
        // Switching on a null enum throws a NullPointerException, so null must be rejected before
        // the switch.
        if (appSrc == null) {
            return false;
        }
        switch (appSrc) {
            case TEACHER:
            case STUDENT:
                return true;
            default:
                return false;
        }
    }
}
