/*
 * Keeps six values as a mutable JavaBean, with a plain getter and setter for each and no
 * validation. Every field also appears with the same type in QuestionData, so this bean carries a
 * subset of those values.
 */
package com.talrorel.teacher.common.bean;

public class QuestionDetailData {
    private int qzId;
    private String title;
    private String quizPctr;
    private String cmmnt;
    /**
     * isRslvd is an int that reads 0 until set, with no range enforced.
     */
    private int isRslvd;
    private long insrtTmstmp;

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
