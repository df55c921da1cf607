/*
 * Request for /school/list with ggrphyCd and keyword Strings and the Integers action, startId and
 * length, the same trio QuestionListRequest has.
 */
package com.talrorel.api.common.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class SimpleSchoolListRequest extends TalrorelRequest {

    private String ggrphyCd;

    private String keyword;

    private Integer action;

    private Integer startId;

    private Integer length;
}
