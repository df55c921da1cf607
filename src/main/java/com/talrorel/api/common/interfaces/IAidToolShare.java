/*
 * Maps the /aidToolShare paths: a GET-only /list answering with an AidToolShareListResponse, an
 * /insert returning an Integer and a /delete returning nothing. All three take
 * AidToolShareRequest.
 */
package com.talrorel.api.common.interfaces;

import com.talrorel.api.common.request.AidToolShareRequest;
import com.talrorel.api.common.response.AidToolShareListResponse;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@RequestMapping("/aidToolShare")
public interface IAidToolShare {

    @RequestMapping(value = "/list", method = RequestMethod.GET)
    AidToolShareListResponse getAidToolShareList(AidToolShareRequest request) throws BusException;

    /**
     * Insert and delete set no HTTP method, so Spring matches them for any method.
     */
    @RequestMapping("/insert")
    Integer insertAidToolShare(AidToolShareRequest request) throws BusException;

    @RequestMapping("/delete")
    void deleteAidToolShare(AidToolShareRequest request) throws BusException;
}
