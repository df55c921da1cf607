/*
 * Mutable holder with six fields behind get/set pairs and no logic. Its fields match a subset of
 * QuestionData by name and type, so the getters of one can feed the setters of the other field by
 * field. Until set, qzId and isRslvd read 0, insrtTmstmp reads 0L and the Strings read null.
 */
package com.talrorel.teacher.talrorel.common.bean;

public class QuestionDetailData {
    private int qzId;
    private String title;
    private String cmmnt;
    private int isRslvd;
    private long insrtTmstmp;
    private String quizPctr;

    public int getQzId() {
        return qzId;
    }

    public void setQzId(int qzId) {
        this.qzId = qzId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public String getQuizPctr() {
        return quizPctr;
    }

    public void setQuizPctr(String quizPctr) {
        this.quizPctr = quizPctr;
    }
    public String getCmmnt() {
        return cmmnt;
    }

    public void setCmmnt(String cmmnt) {
        this.cmmnt = cmmnt;
    }

    public int getIsRslvd() {
        return isRslvd;
    }

    public void setIsRslvd(int isRslvd) {
        this.isRslvd = isRslvd;
    }

    public long getInsrtTmstmp() {
        return insrtTmstmp;
    }

    public void setInsrtTmstmp(long insrtTmstmp) {
        this.insrtTmstmp = insrtTmstmp;
    }
}
