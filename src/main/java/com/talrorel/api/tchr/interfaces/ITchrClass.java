/*
 * Teacher class queries under /tchrClass. The list and hotlist calls both take the bare
 * TalrorelRequest and return the same TchrClassListResponse. detail takes a classId and returns
 * name, flags, an unchecked-period count and a timer.
 */
package com.talrorel.api.tchr.interfaces;

import com.talrorel.api.common.request.TalrorelRequest;
import com.talrorel.api.tchr.request.TchrClassDetailRequest;
import com.talrorel.api.tchr.response.TchrClassDetailResponse;
import com.talrorel.api.tchr.response.TchrClassListResponse;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@RequestMapping("/tchrClass")
public interface ITchrClass {

    /**
     * No subtype of the request is used, so only the base request fields select the classes
     * returned.
     */
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    TchrClassListResponse list(TalrorelRequest request) throws BusException;

    @RequestMapping(value = "/hotlist", method = RequestMethod.GET)
    TchrClassListResponse hotlist(TalrorelRequest request) throws BusException;

    /**
     * Unlike list and hotlist, this declares no BusException.
     */
    @RequestMapping(value = "/detail", method = RequestMethod.GET)
    TchrClassDetailResponse detail(TchrClassDetailRequest request);
}
