/*
 * Mutable holder with get/set pairs only. It carries the same six fields, with the same types, as
 * QuestionDetailData, plus nicknm and avatar. Copying a QuestionData into a QuestionDetailData
 * therefore needs no conversion, only dropping those two values. Until set, the ints read 0,
 * insrtTmstmp reads 0L and the Strings read null.
 */
package com.talrorel.teacher.talrorel.common.bean;

public class QuestionData {
    private String nicknm;
    private String avatar;
    private int isRslvd;
    private int qzId;
    private String title;
    private String cmmnt;
    private String quizPctr;
    /**
     * This is a long here, while the timestamps in User and Province are held as Strings, so a
     * value moving between these beans needs parsing or formatting.
     */
    private long insrtTmstmp;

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
