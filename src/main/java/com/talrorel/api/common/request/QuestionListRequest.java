/*
 * Request for /question/list, carrying a classId plus the Integers action, startId and length.
 */
package com.talrorel.api.common.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class QuestionListRequest extends TalrorelRequest {

    private Integer classId;

    private Integer action;

    private Integer startId;

    private Integer length;
}
