/*
 * New time window for one class period; start and end are both epoch milliseconds.
 */
package com.talrorel.api.tchr.request;

import com.talrorel.api.common.request.TalrorelRequest;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ModifyClassPeriodTimeRequest extends TalrorelRequest {

    private Integer classPeriodId;

    /** Epoch milliseconds. */
    private Long startTm;

    /** Epoch milliseconds. */
    private Long endTm;
}
