/*
 * Stores nine values as a mutable JavaBean with a plain getter and setter per field. It holds all
 * six fields of QuestionDetailData with the same names and types, plus avatar, nicknm and
 * qstnPctr, so a QuestionDetailData can be filled from it field by field.
 */
package com.talrorel.teacher.common.bean;

public class QuestionData {
    private int qzId;
    private String avatar;
    private String nicknm;
    private String title;
    private String cmmnt;
    private String quizPctr;
    /**
     * insrtTmstmp is a long, and no unit or range is enforced on it.
     */
    private long insrtTmstmp;
    private String qstnPctr;
    /**
     * isRslvd is an int, not a boolean, so any int is accepted; it reads 0 until set.
     */
    private int isRslvd;

    public String getQstnPctr() {
        return qstnPctr;
    }

    public void setQstnPctr(String qstnPctr) {
        this.qstnPctr = qstnPctr;
    }

    public int getIsRslvd() {
        return isRslvd;
    }

    public void setIsRslvd(int isRslvd) {
        this.isRslvd = isRslvd;
    }

    public int getQzId() {
        return qzId;
    }

    public void setQzId(int qzId) {
        this.qzId = qzId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNicknm() {
        return nicknm;
    }

    public void setNicknm(String nicknm) {
        this.nicknm = nicknm;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCmmnt() {
        return cmmnt;
    }

    public void setCmmnt(String cmmnt) {
        this.cmmnt = cmmnt;
    }

    public String getQuizPctr() {
        return quizPctr;
    }

    public void setQuizPctr(String quizPctr) {
        this.quizPctr = quizPctr;
    }

    public long getInsrtTmstmp() {
        return insrtTmstmp;
    }

    public void setInsrtTmstmp(long insrtTmstmp) {
        this.insrtTmstmp = insrtTmstmp;
    }
}
