/*
 * Holds one user account record as plain data, with a private field per attribute, a getter/setter
 * pair for each, and a toString that prints every field. Nothing is validated or converted except
 * in getUuid, which fills in a missing uuid on first read, so the object holds exactly what a
 * caller or mapping layer put into it. Each accessor touches only its own field, so calls can come
 * in any order. The one shared effect is that the first getUuid call on an unset instance fixes
 * the uuid for the rest of the object's life, including what toString and serialization see later.
 */
package com.talrorel.teacher.common.bean;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements Serializable, so default Java serialization writes out all the String and primitive
 * instance fields. A uuid that was never read through getUuid is written as it stands, null
 * included.
 */
public class User implements Serializable{

    /**
     * Primitive int, so an instance never set from outside reads 0, and code cannot tell a missing
     * id from a real id of 0.
     */
    private int id;
    private String uuid;
    private String mobileNmbr;
    private int appSrc;
    private String usrNm;
    private String pwd;
    private String alipayAcct;
    private String nicknm;
    private String indvdlSgntr;
    private String realNm;
    private String idNmbr;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Never returns null or an empty string. StringUtils.isEmpty is true for both, and a random
     * fallback is then generated and written into the field, so it stays set for later calls.
     */
    public String getUuid() {
        if(StringUtils.isEmpty(uuid)){
            // UUID.randomUUID gives a random version 4 UUID whose toString is the 36-character
            // hyphenated form, so two User instances that both lacked a uuid get different values.
            uuid=java.util.UUID.randomUUID().toString();
        }
        return uuid;
    }

    /**
     * Accepts null or empty. Because the check in getUuid runs on every call, the next getUuid
     * replaces such a value with a new random one, so a cleared uuid does not stay cleared.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMobileNmbr() {
        return mobileNmbr;
    }

    public void setMobileNmbr(String mobileNmbr) {
        this.mobileNmbr = mobileNmbr;
    }

    public int getAppSrc() {
        return appSrc;
    }

    public void setAppSrc(int appSrc) {
        this.appSrc = appSrc;
    }

    public String getUsrNm() {
        return usrNm;
    }

    public void setUsrNm(String usrNm) {
        this.usrNm = usrNm;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getAlipayAcct() {
        return alipayAcct;
    }

    public void setAlipayAcct(String alipayAcct) {
        this.alipayAcct = alipayAcct;
    }

    public String getNicknm() {
        return nicknm;
    }

    public void setNicknm(String nicknm) {
        this.nicknm = nicknm;
    }

    public String getIndvdlSgntr() {
        return indvdlSgntr;
    }

    public void setIndvdlSgntr(String indvdlSgntr) {
        this.indvdlSgntr = indvdlSgntr;
    }

    public String getRealNm() {
        return realNm;
    }

    public void setRealNm(String realNm) {
        this.realNm = realNm;
    }

    public String getIdNmbr() {
        return idNmbr;
    }

    public void setIdNmbr(String idNmbr) {
        this.idNmbr = idNmbr;
    }

    public String getGndr() {
        return gndr;
    }

    public void setGndr(String gndr) {
        this.gndr = gndr;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public int getQq() {
        return qq;
    }

    public void setQq(int qq) {
        this.qq = qq;
    }

    public int getRgstrStep() {
        return rgstrStep;
    }

    public void setRgstrStep(int rgstrStep) {
        this.rgstrStep = rgstrStep;
    }

    public int getIsCert() {
        return isCert;
    }

    public void setIsCert(int isCert) {
        this.isCert = isCert;
    }

    public String getCertTm() {
        return certTm;
    }

    public void setCertTm(String certTm) {
        this.certTm = certTm;
    }

    public int getIsQlfyd() {
        return isQlfyd;
    }

    public void setIsQlfyd(int isQlfyd) {
        this.isQlfyd = isQlfyd;
    }

    public String getQlfydTm() {
        return qlfydTm;
    }

    public void setQlfydTm(String qlfydTm) {
        this.qlfydTm = qlfydTm;
    }

    public int getIsEmailCert() {
        return isEmailCert;
    }

    public void setIsEmailCert(int isEmailCert) {
        this.isEmailCert = isEmailCert;
    }

    public String getEmailCertTm() {
        return emailCertTm;
    }

    public void setEmailCertTm(String emailCertTm) {
        this.emailCertTm = emailCertTm;
    }

    public int getIsActv() {
        return isActv;
    }

    public void setIsActv(int isActv) {
        this.isActv = isActv;
    }

    public long getInsrtTmstmp() {
        return insrtTmstmp;
    }

    public void setInsrtTmstmp(long insrtTmstmp) {
        this.insrtTmstmp = insrtTmstmp;
    }

    public String getInactvTm() {
        return inactvTm;
    }

    public void setInactvTm(String inactvTm) {
        this.inactvTm = inactvTm;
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

    /**
     * These fields are declared after the accessors, but Java resolves fields regardless of
     * position, so they behave exactly like those at the top and toString prints them too.
     */
    private String gndr;

    private String birthday;

    private String email;

    private String wechat;

    /**
     * An int, unlike the String fields beside it, so it defaults to 0 instead of null and cannot
     * keep a leading zero or hold a value above Integer.MAX_VALUE.
     */
    private int qq;

    private int rgstrStep;

    /**
     * isCert, isQlfyd, isEmailCert and isActv are ints rather than booleans. Nothing here
     * restricts them to particular values, and each reads 0 until set.
     */
    private int isCert;

    private String certTm;

    private int isQlfyd;

    private String qlfydTm;

    private int isEmailCert;

    private String emailCertTm;

    private int isActv;

    /**
     * A long, while updtTmstmp and the *Tm fields are Strings, so insert and update times arrive
     * in different types and must be converted before they can be compared.
     */
    private long insrtTmstmp;

    private String inactvTm;

    private String updtTmstmp;

    private String insrtUsr;

    private String updtUsr;

    @Override
    public String toString() {
        // Built by plain concatenation: String fields are wrapped in single quotes and print as
        // 'null' when unset, numbers print bare. uuid is read from the field directly, so it shows
        // null here until getUuid or setUuid has given it a value.
        return "User{" +
                "id=" + id +
                ", uuid='" + uuid + '\'' +
                ", mobileNmbr='" + mobileNmbr + '\'' +
                ", appSrc=" + appSrc +
                ", usrNm='" + usrNm + '\'' +
                ", pwd='" + pwd + '\'' +
                ", alipayAcct='" + alipayAcct + '\'' +
                ", nicknm='" + nicknm + '\'' +
                ", indvdlSgntr='" + indvdlSgntr + '\'' +
                ", realNm='" + realNm + '\'' +
                ", idNmbr='" + idNmbr + '\'' +
                ", gndr='" + gndr + '\'' +
                ", birthday='" + birthday + '\'' +
                ", email='" + email + '\'' +
                ", wechat='" + wechat + '\'' +
                ", qq=" + qq +
                ", rgstrStep=" + rgstrStep +
                ", isCert=" + isCert +
                ", certTm='" + certTm + '\'' +
                ", isQlfyd=" + isQlfyd +
                ", qlfydTm='" + qlfydTm + '\'' +
                ", isEmailCert=" + isEmailCert +
                ", emailCertTm='" + emailCertTm + '\'' +
                ", isActv=" + isActv +
                ", insrtTmstmp=" + insrtTmstmp +
                ", inactvTm='" + inactvTm + '\'' +
                ", updtTmstmp='" + updtTmstmp + '\'' +
                ", insrtUsr='" + insrtUsr + '\'' +
                ", updtUsr='" + updtUsr + '\'' +
                '}';
    }
}
