/*
 * Pocket class detail: the course, its teacher's nickNm, grade, sbjct, and stdntNmbr against
 * stdntNmbrLmttn.
 */
package com.talrorel.api.tchr.response;

import lombok.Data;

@Data
public class TchrPocketClassResponse {

    private Integer courseId;

    private String classNm;

    private String coursePictr;

    private String nickNm;

    private Integer grade;

    private String sbjct;

    private Integer stdntNmbr;

    private Integer stdntNmbrLmttn;
}
