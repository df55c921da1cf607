/*
 * Maps one GET-only path, /conditionSbjct/list, which takes a ConditionSbjctListRequest carrying a
 * grade and returns a ConditionSbjctListResponse. It may throw BusException.
 */
package com.talrorel.api.stdnt.interfaces;

import com.talrorel.api.common.request.ConditionSbjctListRequest;
import com.talrorel.api.stdnt.response.ConditionSbjctListResponse;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@RequestMapping("/conditionSbjct")
public interface IConditionSbjct {

    @RequestMapping(value = "/list", method = RequestMethod.GET)
    ConditionSbjctListResponse list(ConditionSbjctListRequest request) throws BusException;
}
