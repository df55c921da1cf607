/*
 * Mutable account record whose fields sit behind get/set pairs. getUuid is the only accessor with
 * logic: it fills an empty uuid with a random UUID on first read, so the identifier becomes fixed
 * at the first getUuid call rather than at construction. The class is Serializable, and every
 * field is a primitive or a String, so default Java serialization writes all of them as currently
 * stored.
 */
package com.talrorel.teacher.talrorel.common.bean;

import com.alipay.api.internal.util.StringUtils;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or retyping a member changes that value, and streams written before the change then fail to
 * deserialize with InvalidClassException.
 */
public class User implements Serializable {
    private int id;
    /**
     * A value generated by getUuid comes from UUID.toString, so it is 36 characters long: 32
     * hexadecimal digits in five hyphen-separated groups.
     */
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
    private String gndr;
    private String birthday;
    private String email;
    private String wechat;
    /**
     * This is an int, so it holds values from -2147483648 to 2147483647 and reads 0 when unset.
     */
    private int qq;
    private int rgstrStep;
    private int isCert;
    private String certTm;
    private int isQlfyd;
    private String qlfydTm;
    private int isEmailCert;
    private String emailCertTm;
    private int isActv;
    /**
     * The only time value in this class kept as a long; certTm, qlfydTm, emailCertTm, inactvTm and
     * updtTmstmp are Strings, so comparing across them needs a conversion.
     */
    private long insrtTmstmp;
    private String inactvTm;
    private String updtTmstmp;
    private String insrtUsr;
    private String updtUsr;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Never returns null or an empty string: if uuid is null or empty, a newly generated random
     * value replaces it and is stored in the field, so this getter changes the object. Later calls,
     * toString and serialization see the generated value, but before the first call they see the
     * original null or empty value.
     */
    public String getUuid() {
        if (StringUtils.isEmpty(uuid)) {
            // randomUUID draws a version-4 identifier from a cryptographically strong generator,
            // so two User objects receiving the same value is vanishingly unlikely.
            uuid=java.util.UUID.randomUUID().toString();
        }
        return uuid;
    }

    /**
     * Setting null or an empty string makes the next getUuid call generate a fresh value, so later
     * reads return a different identifier from the one returned before.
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

    @Override
    public String toString() {
        // Reads uuid straight from the field rather than through getUuid, so printing never
        // triggers generation. Each String is wrapped in single quotes, so an unset one prints as
        // 'null' and an empty one as ''.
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
