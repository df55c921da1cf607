/*
 * Pocket class calls under /tchrPocketClass. add and detail share PocketClassRequest, so which of
 * its fields matter depends on the call. update takes the narrower EditPocketClassRequest that
 * names the class by cid.
 */
package com.talrorel.api.tchr.interfaces;

import com.talrorel.api.tchr.request.EditPocketClassRequest;
import com.talrorel.api.tchr.request.PocketClassRequest;
import com.talrorel.api.tchr.response.TchrPocketClassResponse;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@RequestMapping("/tchrPocketClass")
public interface ITchrPocketClass {

    /** Creates a pocket class; returns its class id. */
    @RequestMapping("/add")
    Integer add(PocketClassRequest request) throws BusException;

    /**
     * Also answers with an Integer, like add; what that number holds is set by the server.
     */
    @RequestMapping("/update")
    Integer update(EditPocketClassRequest request) throws BusException;

    /**
     * GET only; answers with course fields, nickNm and student counts as a
     * TchrPocketClassResponse.
     */
    @RequestMapping(value = "/detail", method = RequestMethod.GET)
    TchrPocketClassResponse detail(PocketClassRequest request) throws BusException;
}
