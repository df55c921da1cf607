/*
 * One entry of QuestionListResponse. Its fixed serialVersionUID keeps serialized copies readable
 * after compatible field changes.
 */
package com.talrorel.api.common.response;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class QuestionListItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    private String cmmnt;

    private Date quizTime;

    private String stdntNicknm;

    private String status;
}
