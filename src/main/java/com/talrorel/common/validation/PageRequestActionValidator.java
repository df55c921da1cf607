/*
 * Accepts an Integer only when it equals one of three paging constants: pull up, pull down or all.
 */
package com.talrorel.common.validation;

import com.talrorel.common.constants.PagingConstants;

import java.util.Arrays;
import java.util.List;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class PageRequestActionValidator implements ConstraintValidator<PageRequestAction, Integer> {

    @Override
    public void initialize(PageRequestAction pageRequestAction) {

    }

    @Override
    public boolean isValid(Integer integer, ConstraintValidatorContext constraintValidatorContext) {
        // The allowed list is rebuilt on every call and matched with equals, so boxed values
        // compare by value.
        List<Integer> types = Arrays.asList(PagingConstants.PULL_UP, PagingConstants.PULL_DOWN, PagingConstants.ALL);
        return types.contains(integer);
    }
}
