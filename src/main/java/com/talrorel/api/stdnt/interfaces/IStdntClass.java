/*
 * Maps the /stdntClass paths: GET-only /list and /detail returning StdntClassListResponse and
 * StdntClassDetailResponse, and /quit, which takes a StdntQuitClassRequest and returns nothing.
 */
package com.talrorel.api.stdnt.interfaces;

import com.talrorel.api.common.request.TalrorelRequest;
import com.talrorel.api.stdnt.request.StdntClassDetailRequest;
import com.talrorel.api.stdnt.request.StdntQuitClassRequest;
import com.talrorel.api.stdnt.response.StdntClassDetailResponse;
import com.talrorel.api.stdnt.response.StdntClassListResponse;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@RequestMapping("/stdntClass")
public interface IStdntClass {

    /**
     * list takes the base TalrorelRequest, so the inherited session is all it carries.
     */
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    StdntClassListResponse list(TalrorelRequest request) throws BusException;

    @RequestMapping(value = "/detail", method = RequestMethod.GET)
    StdntClassDetailResponse detail(StdntClassDetailRequest request) throws BusException;

    /**
     * No HTTP method is named here, so any method reaches /stdntClass/quit.
     */
    @RequestMapping("/quit")
    void quit(StdntQuitClassRequest request) throws BusException;
}
