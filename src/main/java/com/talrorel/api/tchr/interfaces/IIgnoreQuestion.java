/*
 * Declares /ignoreQuestion/run, which takes one quizId and reports business failures as
 * BusException.
 */
package com.talrorel.api.tchr.interfaces;

import com.talrorel.api.tchr.request.IgnoreQuestionRequest;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/ignoreQuestion")
public interface IIgnoreQuestion {

    @RequestMapping("/run")
    void run(IgnoreQuestionRequest request) throws BusException;
}
