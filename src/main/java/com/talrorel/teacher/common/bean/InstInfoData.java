/*
 * Carries an int id and six Strings as a mutable JavaBean; each getter returns what its setter
 * last stored, and nothing is checked, so every String is kept exactly as passed, null included.
 */
package com.talrorel.teacher.common.bean;

public class InstInfoData {
    /**
     * id is a primitive int, so a record whose id was never set reads 0 rather than null.
     */
    private int id;
    private String uuid;
    private String insttnmNm;
    private String cntct;
    private String cntctPhone;
    private String srvcPhone;
    private String addr;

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

    public String getInsttnmNm() {
        return insttnmNm;
    }

    public void setInsttnmNm(String insttnmNm) {
        this.insttnmNm = insttnmNm;
    }

    public String getCntct() {
        return cntct;
    }

    public void setCntct(String cntct) {
        this.cntct = cntct;
    }

    public String getCntctPhone() {
        return cntctPhone;
    }

    public void setCntctPhone(String cntctPhone) {
        this.cntctPhone = cntctPhone;
    }

    public String getSrvcPhone() {
        return srvcPhone;
    }

    public void setSrvcPhone(String srvcPhone) {
        this.srvcPhone = srvcPhone;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }
}
