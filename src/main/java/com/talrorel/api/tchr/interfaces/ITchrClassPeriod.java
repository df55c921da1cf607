/*
 * Class period calls under /tchrClassPeriod: a GET list, and checkin and checkout calls that
 * change a period's state. checkin uses the shared CheckinRequest; checkout uses the teacher-side
 * CheckoutRequest, which names the period by periodId.
 */
package com.talrorel.api.tchr.interfaces;

import com.talrorel.api.common.request.CheckinRequest;
import com.talrorel.api.common.request.ClassPeriodListRequest;
import com.talrorel.api.common.response.ClassPeriodListResponse;
import com.talrorel.api.tchr.request.CheckoutRequest;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@RequestMapping("/tchrClassPeriod")
public interface ITchrClassPeriod {

    @RequestMapping(value = "/list", method = RequestMethod.GET)
    ClassPeriodListResponse list(ClassPeriodListRequest request);

    /**
     * Any HTTP method is accepted here, as no method is given; only list is limited to GET.
     */
    @RequestMapping("/checkin")
    void checkin(CheckinRequest request) throws BusException;

    @RequestMapping("/checkout")
    void checkout(CheckoutRequest request) throws BusException;
}
