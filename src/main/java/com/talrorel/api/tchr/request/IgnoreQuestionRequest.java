/*
 * Request naming, by quizId, the question to ignore.
 */
package com.talrorel.api.tchr.request;

import com.talrorel.api.common.request.TalrorelRequest;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class IgnoreQuestionRequest extends TalrorelRequest {

    private Integer quizId;
}
