/*
 * Maps the /aidToolFav paths: a GET-only /list plus /add and /delete. The same AidToolFavRequest
 * type serves all three calls.
 */
package com.talrorel.api.common.interfaces;

import com.talrorel.api.common.request.AidToolFavRequest;
import com.talrorel.api.stdnt.response.AidToolFavListResponse;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@RequestMapping("/aidToolFav")
public interface IAidToolFav {

    @RequestMapping(value = "/list", method = RequestMethod.GET)
    AidToolFavListResponse getAidToolFavList(AidToolFavRequest request) throws BusException;

    /**
     * Add and delete each return an Integer and name no HTTP method, so Spring accepts any method
     * for them.
     */
    @RequestMapping("/add")
    Integer addAidToolFav(AidToolFavRequest request) throws BusException;

    @RequestMapping("/delete")
    Integer deleteAidFavTool(AidToolFavRequest request) throws BusException;
}
