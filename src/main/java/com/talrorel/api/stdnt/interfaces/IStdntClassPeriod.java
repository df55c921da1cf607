/*
 * Maps the /stdntClassPeriod paths: a GET-only /list taking a ClassPeriodListRequest and returning
 * a ClassPeriodListResponse, and /checkin taking a CheckinRequest with a periodId.
 */
package com.talrorel.api.stdnt.interfaces;

import com.talrorel.api.common.request.CheckinRequest;
import com.talrorel.api.common.request.ClassPeriodListRequest;
import com.talrorel.api.common.response.ClassPeriodListResponse;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@RequestMapping("/stdntClassPeriod")
public interface IStdntClassPeriod {

    @RequestMapping(value = "/list", method = RequestMethod.GET)
    ClassPeriodListResponse list(ClassPeriodListRequest request) throws BusException;

    /**
     * Checkin returns nothing and sets no HTTP method, so any method matches.
     */
    @RequestMapping("/checkin")
    void checkin(CheckinRequest request) throws BusException;
}
