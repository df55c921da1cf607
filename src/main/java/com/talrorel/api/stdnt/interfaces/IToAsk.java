/*
 * Declares /toAsk/run, which takes a ToAskRequest, returns nothing and reports business failures
 * as BusException.
 */
package com.talrorel.api.stdnt.interfaces;

import com.talrorel.api.stdnt.request.ToAskRequest;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/toAsk")
public interface IToAsk {

    @RequestMapping("/run")
    void run(ToAskRequest request) throws BusException;
}
