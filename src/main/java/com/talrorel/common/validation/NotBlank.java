/*
 * Bean Validation constraint for fields and parameters; NotBlankValidator does the check. RUNTIME
 * retention is needed so the validator can find it by reflection.
 */
package com.talrorel.common.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

@Documented
@Constraint(validatedBy = NotBlankValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface NotBlank {

    // Used as the violation text when the annotation sets no message; groups and payload are
    // members the constraint contract requires.
    String message() default "不能为空";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
