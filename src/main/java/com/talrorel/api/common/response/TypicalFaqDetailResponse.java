/*
 * Result of /typicalFaq/detail. createTm is a primitive long, so an absent value reads as 0
 * instead of null.
 */
package com.talrorel.api.common.response;

import lombok.Data;

@Data
public class TypicalFaqDetailResponse {

    private Integer id;

    private String qstnCmmnt;

    private String qstnPctr;

    private String quizJson;

    private String ansCmmnt;

    private String ansJson;

    private long createTm;
}
