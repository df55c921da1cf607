/*
 * Endpoints under /activeStudy. doEnroll sends an ActiveStudyRequest. getInfo reads an enrolment
 * back as an ActiveStudyResponse, whose fields mirror the request's one for one.
 */
package com.talrorel.api.tchr.interfaces;

import com.talrorel.api.tchr.request.ActiveStudyQueryRequest;
import com.talrorel.api.tchr.request.ActiveStudyRequest;
import com.talrorel.api.tchr.response.ActiveStudyResponse;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@RequestMapping("/activeStudy")
public interface IActiveStudy {

    /** Enrolls in active study; returns the new registration id. */
    @RequestMapping("/enroll")
    Integer doEnroll(ActiveStudyRequest request) throws BusException;

    /**
     * Only GET is mapped here, while enroll leaves the method open. The query request adds no
     * fields, so the base request fields alone pick the enrolment.
     */
    @RequestMapping(value = "/info", method = RequestMethod.GET)
    ActiveStudyResponse getInfo(ActiveStudyQueryRequest request) throws BusException;
}
