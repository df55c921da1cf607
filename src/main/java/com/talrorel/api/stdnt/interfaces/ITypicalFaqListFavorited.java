/*
 * Declares the read call for a user's favorited typical FAQs, taking only the base request fields
 * and answering with a TypicalFaqListFavoritedResponse.
 */
package com.talrorel.api.stdnt.interfaces;

import com.talrorel.api.stdnt.request.TypicalFaqListFavoritedRequest;
import com.talrorel.api.stdnt.response.TypicalFaqListFavoritedResponse;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@RequestMapping("/typicalFaqListFavorited")
public interface ITypicalFaqListFavorited {

    /**
     * Only GET is mapped here, while the edit and ask calls in this package leave the HTTP method
     * open.
     */
    @RequestMapping(value = "/run", method = RequestMethod.GET)
    TypicalFaqListFavoritedResponse run(TypicalFaqListFavoritedRequest request) throws BusException;
}
