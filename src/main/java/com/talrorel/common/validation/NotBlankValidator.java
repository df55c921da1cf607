/*
 * Accepts null or any character sequence that still has a character after trimming whitespace, so
 * "  " fails while null passes.
 */
package com.talrorel.common.validation;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class NotBlankValidator implements ConstraintValidator<NotBlank ,CharSequence> {

    @Override
    public void initialize(NotBlank notBlank) {

    }

    @Override
    public boolean isValid(CharSequence charSequence, ConstraintValidatorContext constraintValidatorContext) {
        return charSequence == null || charSequence.toString().trim().length() > 0;
    }
}
