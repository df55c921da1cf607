/*
 * Declares /toAnswer/run, which answers the question named by quizId with a comment and ansJson.
 */
package com.talrorel.api.tchr.interfaces;

import com.talrorel.api.tchr.request.ToAnswerRequest;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/toAnswer")
public interface IToAnswer {

    @RequestMapping("/run")
    void run(ToAnswerRequest request) throws BusException;
}
