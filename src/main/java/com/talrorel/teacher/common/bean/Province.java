/*
 * Keeps twelve values as a mutable JavaBean: a plain getter and setter per field plus a toString
 * that prints every field. Values are stored as given with no validation; ggrphyLvl is the only
 * primitive and reads 0 until set, while the others read null. No equals or hashCode is defined,
 * so two instances with equal fields still compare unequal and act as distinct keys in hash-based
 * collections.
 */
package com.talrorel.teacher.common.bean;

public class Province {
    private String ggrphyCd;
    private int ggrphyLvl;
    private String prvnc;
    private String prvncAbbr;
    private String city;
    private String cityAbbr;
    private String cnty;
    private String abbr;
    /**
     * Both timestamps are Strings here rather than the longs used in the other beans, so whatever
     * format the caller supplies is kept verbatim.
     */
    private String insrtTmstmp;
    private String updtTmstmp;
    private String insrtUsr;
    private String updtUsr;

    public String getGgrphyCd() {
        return ggrphyCd;
    }

    public void setGgrphyCd(String ggrphyCd) {
        this.ggrphyCd = ggrphyCd;
    }

    public int getGgrphyLvl() {
        return ggrphyLvl;
    }

    public void setGgrphyLvl(int ggrphyLvl) {
        this.ggrphyLvl = ggrphyLvl;
    }

    public String getPrvnc() {
        return prvnc;
    }

    public void setPrvnc(String prvnc) {
        this.prvnc = prvnc;
    }

    public String getPrvncAbbr() {
        return prvncAbbr;
    }

    public void setPrvncAbbr(String prvncAbbr) {
        this.prvncAbbr = prvncAbbr;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityAbbr() {
        return cityAbbr;
    }

    public void setCityAbbr(String cityAbbr) {
        this.cityAbbr = cityAbbr;
    }

    public String getCnty() {
        return cnty;
    }

    public void setCnty(String cnty) {
        this.cnty = cnty;
    }

    public String getAbbr() {
        return abbr;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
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

    @Override
    public String toString() {
        // Concatenates the fields in declaration order, wrapping each String in single quotes; a
        // null field prints as 'null', e.g. prvnc='null', while ggrphyLvl prints unquoted, e.g.
        // ggrphyLvl=2.
        return "Province{" +
                "ggrphyCd='" + ggrphyCd + '\'' +
                ", ggrphyLvl=" + ggrphyLvl +
                ", prvnc='" + prvnc + '\'' +
                ", prvncAbbr='" + prvncAbbr + '\'' +
                ", city='" + city + '\'' +
                ", cityAbbr='" + cityAbbr + '\'' +
                ", cnty='" + cnty + '\'' +
                ", abbr='" + abbr + '\'' +
                ", insrtTmstmp='" + insrtTmstmp + '\'' +
                ", updtTmstmp='" + updtTmstmp + '\'' +
                ", insrtUsr='" + insrtUsr + '\'' +
                ", updtUsr='" + updtUsr + '\'' +
                '}';
    }
}
