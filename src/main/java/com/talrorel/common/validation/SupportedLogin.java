/*
 * Bean Validation constraint for fields and parameters; SupportedLoginValidator does the check.
 * RUNTIME retention lets the validator see it at run time.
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
@Constraint(validatedBy = SupportedLoginValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface SupportedLogin {

    // Used as the violation text when none is given; groups and payload are members the constraint
    // contract requires.
    String message() default "不支持的登录来源";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
