/*
 * Mutable holder for one geography record: private fields behind get/set pairs, plus a toString
 * that prints every field. Nothing is checked or derived, and setters store whatever they receive.
 * ggrphyLvl is the only non-String field and starts at 0.
 */
package com.talrorel.teacher.talrorel.common.bean;

public class Province {

    private String ggrphyCd;
    private int ggrphyLvl;
    private String prvnc;
    private String prvncAbbr;
    private String city;
    private String cityAbbr;
    private String cnty;
    private String abbr;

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

    /**
     * These four accessors use fields declared at the bottom of the class. Java resolves a field
     * anywhere in the class body, so where they are declared changes nothing about behaviour.
     */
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
        // Builds the text by concatenation in a fixed order: the eight fields at the top, then the
        // four at the bottom, with each String wrapped in single quotes. For example, an instance
        // with only prvnc set to "A" prints prvnc='A', every other String as 'null', and
        // ggrphyLvl=0.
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

    /**
     * Declared after toString, yet toString and the accessors above still use them. Moving these
     * lines would not alter the printed order, which comes only from the toString expression.
     */
    private String insrtTmstmp;
    private String updtTmstmp;
    private String insrtUsr;
    private String updtUsr;

}
