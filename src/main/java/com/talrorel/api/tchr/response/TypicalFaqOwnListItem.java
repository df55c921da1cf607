/*
 * One own-FAQ row: its id, the question comment and picture, and a creation Date.
 */
package com.talrorel.api.tchr.response;

import java.util.Date;

import lombok.Data;

@Data
public class TypicalFaqOwnListItem {

    private Integer faqId;

    private String qstnCmmnt;

    private String qstnPctr;

    private Date createTm;
}
