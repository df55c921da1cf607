/*
 * Maps two GET-only paths under /typicalFaq, each with its own request type. /listShared returns a
 * TypicalFaqListSharedResponse of items and /detail returns one TypicalFaqDetailResponse.
 */
package com.talrorel.api.common.interfaces;

import com.talrorel.api.common.request.TypicalFaqDetailRequest;
import com.talrorel.api.common.request.TypicalFaqListSharedRequest;
import com.talrorel.api.common.response.TypicalFaqDetailResponse;
import com.talrorel.api.common.response.TypicalFaqListSharedResponse;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@RequestMapping("/typicalFaq")
public interface ITypicalFaq {

    /**
     * Neither method declares BusException, unlike most interfaces in this package, so
     * implementations can throw only unchecked exceptions.
     */
    @RequestMapping(value = "/listShared", method = RequestMethod.GET)
    TypicalFaqListSharedResponse listShared(TypicalFaqListSharedRequest request);

    @RequestMapping(value = "/detail", method = RequestMethod.GET)
    TypicalFaqDetailResponse detail(TypicalFaqDetailRequest request);
}
