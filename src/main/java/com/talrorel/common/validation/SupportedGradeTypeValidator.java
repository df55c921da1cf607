/*
 * Accepts an Integer only when it equals the code of one of six grade types, from junior through
 * adult to other.
 */
package com.talrorel.common.validation;

import com.talrorel.common.enums.GradeType;

import java.util.Arrays;
import java.util.List;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class SupportedGradeTypeValidator implements ConstraintValidator<SupportedGradeType, Integer> {
    @Override
    public void initialize(SupportedGradeType supportedGradeType) {

    }

    @Override
    public boolean isValid(Integer i, ConstraintValidatorContext constraintValidatorContext) {
        // Codes are read from the enum on each call, so changing an enum code changes what passes
        // here; a code missing from this list is rejected even if the enum has it.
        List<Integer> gradeTypes = Arrays.asList(GradeType.JUNIOR.getCode(),
                GradeType.MIDDLE.getCode(),
                GradeType.HIGH.getCode(),
                GradeType.COLLEGE.getCode(),
                GradeType.ADULT.getCode(),
                GradeType.OTHER.getCode());
        return gradeTypes.contains(i);
    }
}
