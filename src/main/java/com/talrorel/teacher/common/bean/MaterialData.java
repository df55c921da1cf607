/*
 * Stores eight values as a mutable JavaBean with a plain getter and setter for each; nothing is
 * parsed, checked or derived. Until set, the int and long fields read 0 and the Strings read null.
 */
package com.talrorel.teacher.common.bean;

public class MaterialData {
    private int materialId;
    private String tchrUuid;
    /**
     * relId is a bare int, and nothing here checks that it matches any other record.
     */
    private int relId;
    private String title;
    private String qstnPctr;
    private String qstnCmmnt;
    /**
     * ansJson is kept as an opaque String with no parsing or syntax check, so malformed text
     * passes through unchanged.
     */
    private String ansJson;
    private long insrtTmstmp;

    public int getMaterialId() {
        return materialId;
    }

    public void setMaterialId(int materialId) {
        this.materialId = materialId;
    }

    public String getTchrUuid() {
        return tchrUuid;
    }

    public void setTchrUuid(String tchrUuid) {
        this.tchrUuid = tchrUuid;
    }

    public int getRelId() {
        return relId;
    }

    public void setRelId(int relId) {
        this.relId = relId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getQstnPctr() {
        return qstnPctr;
    }

    public void setQstnPctr(String qstnPctr) {
        this.qstnPctr = qstnPctr;
    }

    public String getQstnCmmnt() {
        return qstnCmmnt;
    }

    public void setQstnCmmnt(String qstnCmmnt) {
        this.qstnCmmnt = qstnCmmnt;
    }

    public long getInsrtTmstmp() {
        return insrtTmstmp;
    }

    public void setInsrtTmstmp(long insrtTmstmp) {
        this.insrtTmstmp = insrtTmstmp;
    }

    public String getAnsJson() {
        return ansJson;
    }

    public void setAnsJson(String ansJson) {
        this.ansJson = ansJson;
    }
}
