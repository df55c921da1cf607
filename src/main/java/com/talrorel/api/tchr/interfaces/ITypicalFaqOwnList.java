/*
 * Declares the paged list of a teacher's own typical FAQs; items come back in a
 * TypicalFaqOwnListResponse.
 */
package com.talrorel.api.tchr.interfaces;

import com.talrorel.api.tchr.request.TypicalFaqOwnListRequest;
import com.talrorel.api.tchr.response.TypicalFaqOwnListResponse;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@RequestMapping("/typicalFaqOwnList")
public interface ITypicalFaqOwnList {

    /**
     * GET only, and no BusException is declared.
     */
    @RequestMapping(value = "/run", method = RequestMethod.GET)
    TypicalFaqOwnListResponse run(TypicalFaqOwnListRequest request);
}
