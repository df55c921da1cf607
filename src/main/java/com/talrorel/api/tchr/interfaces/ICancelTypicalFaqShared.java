/*
 * Declares /cancelTypicalFaqShared/run, which withdraws one FAQ share named by faqShareId and
 * reports failures as BusException.
 */
package com.talrorel.api.tchr.interfaces;

import com.talrorel.api.tchr.request.CancelTypicalFaqSharedRequest;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/cancelTypicalFaqShared")
public interface ICancelTypicalFaqShared {

    @RequestMapping("/run")
    void run(CancelTypicalFaqSharedRequest request) throws BusException;
}
