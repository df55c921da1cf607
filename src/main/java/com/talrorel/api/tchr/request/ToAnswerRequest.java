package com.talrorel.api.tchr.request;

import com.talrorel.api.common.request.TalrorelRequest;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ToAnswerRequest extends TalrorelRequest {

    private Integer quizId;

    private String ansCmmnt;

    /** JSON array of answer pictures, each with its audio list. */
    private String ansJson;
}
