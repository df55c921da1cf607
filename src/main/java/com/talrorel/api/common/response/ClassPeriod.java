/*
 * A plain data row listed in ClassPeriodListResponse, holding a period's ids, labels, counts,
 * times and flags.
 */
package com.talrorel.api.common.response;

import lombok.Data;

/**
 * One period of a class; times are epoch milliseconds.
 */
@Data
public class ClassPeriod {

    private Integer periodId;

    private Integer periodSeq;

    private String periodCmmnt;

    private String periodStatus;

    private String classNm;

    private Integer stdntNmbr;

    private String courseMode;

    private Long periodDate;

    private Long periodStartTm;

    private Long periodEndTm;

    private Integer duration;

    /**
     * isCurrent, canCheckin and canCheckout are Boolean wrappers, so a missing value reads as null
     * rather than false, and unboxing it throws.
     */
    private Boolean isCurrent;

    private Boolean canCheckin;

    private Boolean canCheckout;
}
