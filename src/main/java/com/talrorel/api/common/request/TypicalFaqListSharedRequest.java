/*
 * Request for /typicalFaq/listShared, with classId, a Boolean isFromStdnt, keyword, a Long
 * startMvtopTm, and the Integers action and length. Unlike the question and school list requests,
 * it has no startId.
 */
package com.talrorel.api.common.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TypicalFaqListSharedRequest extends TalrorelRequest {

    private Integer classId;

    private Boolean isFromStdnt;

    private String keyword;

    private Long startMvtopTm;

    private Integer action;

    private Integer length;
}
