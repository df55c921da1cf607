/*
 * Getter-only record of one class: a numeric id and status code, a name, and start and end dates
 * kept as strings that nothing here parses or checks.
 */
package com.talrorel.teacher.common.bean;

/**
 * 课程下的班级
 */
public class ClassDetailData {
    private int id;             // 班级ID
    private String classNm;     // 班级名称
    private int status;         // 班级状态
    private String startDt;     // 开课日期
    private String endDt;       // 结课日期

    public int getId() {
        return id;
    }

    public String getClassNm() {
        return classNm;
    }

    public int getStatus() {
        return status;
    }

    public String getStartDt() {
        return startDt;
    }

    public String getEndDt() {
        return endDt;
    }
}
