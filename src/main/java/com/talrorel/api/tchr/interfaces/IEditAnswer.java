/*
 * Declares /editAnswer/run, which replaces the answer comment and ansJson of the FAQ named by
 * faqId.
 */
package com.talrorel.api.tchr.interfaces;

import com.talrorel.api.tchr.request.EditAnswerRequest;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/editAnswer")
public interface IEditAnswer {

    @RequestMapping("/run")
    void run(EditAnswerRequest request) throws BusException;
}
