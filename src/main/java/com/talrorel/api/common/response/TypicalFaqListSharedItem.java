/*
 * One entry of TypicalFaqListSharedResponse, with faqShareId and faqId, question text and picture,
 * a shareTm Date and favNum.
 */
package com.talrorel.api.common.response;

import java.util.Date;

import lombok.Data;

@Data
public class TypicalFaqListSharedItem {

    private Integer faqShareId;

    private Integer faqId;

    private String qstnCmmnt;

    private String qstnPctr;

    private Date shareTm;

    private Integer favNum;
}
