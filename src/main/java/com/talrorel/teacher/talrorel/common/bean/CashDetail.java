/*
 * Mutable record of fifteen values: identifiers held as int and String, one time kept as a long,
 * three times and two timestamps kept as Strings, an int amount, an int status and two String user
 * fields. Each value is reached only through its own getter and setter, with no parsing,
 * conversion or validation between them.
 */
package com.talrorel.teacher.talrorel.common.bean;

public class CashDetail {
    private int id;
    private String uuid;
    private String agentId;
    private String batchNo;
    private String seqNum;
    private String jrnlId;
    /**
     * The apply time is a long, while auditTm, wthdrwTm and both timestamps below are Strings, so
     * comparing or sorting these times needs a separate conversion for each kind.
     */
    private long applyTm;
    /**
     * Null until set; a String here carries no fixed format, so any parsing depends on what
     * callers store.
     */
    private String auditTm;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getSeqNum() {
        return seqNum;
    }

    public void setSeqNum(String seqNum) {
        this.seqNum = seqNum;
    }

    public String getJrnlId() {
        return jrnlId;
    }

    public void setJrnlId(String jrnlId) {
        this.jrnlId = jrnlId;
    }

    public long getApplyTm() {
        return applyTm;
    }

    public void setApplyTm(long applyTm) {
        this.applyTm = applyTm;
    }

    public String getAuditTm() {
        return auditTm;
    }

    public void setAuditTm(String auditTm) {
        this.auditTm = auditTm;
    }

    public String getWthdrwTm() {
        return wthdrwTm;
    }

    public void setWthdrwTm(String wthdrwTm) {
        this.wthdrwTm = wthdrwTm;
    }

    public int getWthdrwAmt() {
        return wthdrwAmt;
    }

    public void setWthdrwAmt(int wthdrwAmt) {
        this.wthdrwAmt = wthdrwAmt;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getInsrtTmstmp() {
        return insrtTmstmp;
    }

    public void setInsrtTmstmp(String insrtTmstmp) {
        this.insrtTmstmp = insrtTmstmp;
    }

    public String getUpdtTmstmp() {
        return updtTmstmp;
    }

    public void setUpdtTmstmp(String updtTmstmp) {
        this.updtTmstmp = updtTmstmp;
    }

    public String getInsrtUsr() {
        return insrtUsr;
    }

    public void setInsrtUsr(String insrtUsr) {
        this.insrtUsr = insrtUsr;
    }

    public String getUpdtUsr() {
        return updtUsr;
    }

    public void setUpdtUsr(String updtUsr) {
        this.updtUsr = updtUsr;
    }

    private String wthdrwTm;
    /**
     * A whole-number int: fractional amounts cannot be held, and the largest value is 2147483647.
     */
    private int wthdrwAmt;
    /**
     * Defaults to 0 when never set, so 0 is indistinguishable from an unassigned status.
     */
    private int status;
    /**
     * Timestamps and user fields are plain Strings that nothing here fills in; they remain null
     * unless a caller sets them.
     */
    private String insrtTmstmp;
    private String updtTmstmp;
    private String insrtUsr;
    private String updtUsr;
}
