/*
 * Result of /question/detail, holding one quiz with its ids, texts, picture field, JSON strings,
 * status and an Integer isActv. It is Serializable with a fixed serialVersionUID.
 */
package com.talrorel.api.common.response;

import java.io.Serializable;

import lombok.Data;

/**
 * quizJson and ansJson are Java-escaped JSON arrays of answer items.
 */
@Data
public class QuestionDetailResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer quizId;

    private Integer faqId;

    private String qstnCmmnt;

    private String quizPctr;

    private String quizJson;

    private String ansCmmnt;

    private String ansJson;

    private String status;

    private Integer isActv;
}
