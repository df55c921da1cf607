/*
 * Maps two GET-only paths under /question: /list takes a QuestionListRequest and returns a
 * QuestionListResponse of items, and /detail takes a QuestionDetailRequest and returns one
 * QuestionDetailResponse.
 */
package com.talrorel.api.common.interfaces;

import com.talrorel.api.common.request.QuestionDetailRequest;
import com.talrorel.api.common.request.QuestionListRequest;
import com.talrorel.api.common.response.QuestionDetailResponse;
import com.talrorel.api.common.response.QuestionListResponse;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@RequestMapping("/question")
public interface IQuestion {

    @RequestMapping(value = "/list", method = RequestMethod.GET)
    QuestionListResponse list(QuestionListRequest request) throws BusException;

    /**
     * Both methods declare the checked BusException, so callers must catch or declare it for
     * either path.
     */
    @RequestMapping(value = "/detail", method = RequestMethod.GET)
    QuestionDetailResponse detail(QuestionDetailRequest request) throws BusException;
}
