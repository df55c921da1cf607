/*
 * Maps the /aidTool paths: a GET-only /list that answers with an AidToolListResponse and a /delete
 * that returns nothing. Both take the same AidToolRequest.
 */
package com.talrorel.api.common.interfaces;

import com.talrorel.api.common.request.AidToolRequest;
import com.talrorel.api.tchr.response.AidToolListResponse;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@RequestMapping("/aidTool")
public interface IAidTool {

    @RequestMapping(value = "/list", method = RequestMethod.GET)
    AidToolListResponse getAidToolList(AidToolRequest request) throws BusException;

    /**
     * Unlike /list, this mapping names no HTTP method, so any method reaches it.
     */
    @RequestMapping("/delete")
    void deleteAidTool(AidToolRequest request) throws BusException;
}
