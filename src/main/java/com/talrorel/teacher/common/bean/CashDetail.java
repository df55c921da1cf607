/*
 * Records one withdrawal request through its lifecycle: the agent account, batch and sequence
 * identifiers, a manual-operation record number, the apply, audit and payout times, the amount, a
 * status code and audit fields. Plain bean with a getter and setter per field and no transitions
 * enforced, so status and the time fields can be set in any order or combination.
 */
package com.talrorel.teacher.common.bean;

/**
 * 提现明细
 */

public class CashDetail {
    private String uuid;        // uuid
    private int id;             // 编号
    private String agentId;     // 代理账户
    private String batchNo;     // 交易编号
    private String seqNum;      // 交易序列号
    private String jrnlId;      // 人工操作记录号
    /**
     * The only time field kept as a long; auditTm, wthdrwTm and the audit timestamps are Strings
     * with no parsing or format check here, and an unset one reads as null, whereas an unset
     * applyTm reads as 0.
     */
    private long applyTm;       // 申请时间
    private String auditTm;     // 审核时间
    private String wthdrwTm;    // 提现时间
    /**
     * Whole-number int, so a fraction of a unit cannot be held; the unit itself is not fixed by
     * this class.
     */
    private int wthdrwAmt;      // 提现金额
    /**
     * Int code defaulting to 0 when unset; its allowed values are neither listed nor checked here.
     */
    private int status;         // 流程状态
    private String insrtTmstmp; // 添加时间
    private String updtTmstmp;  // 更新时间
    private String insrtUsr;    // 添加用户
    private String updtUsr;     // 更新用户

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
}
