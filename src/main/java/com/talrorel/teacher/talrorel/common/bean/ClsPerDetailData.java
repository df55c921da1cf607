/*
 * Flat data holder for one session of a class: it carries the same course and class attributes as
 * ClsDetailData plus a session sequence, a date, start and end times, a class sequence, a check-in
 * flag and a text field, each behind a getter and setter pair. It has no perTmList or needNotice
 * and no inheritance link to ClsDetailData, so a field added to one class is not reflected in the
 * other.
 */
package com.talrorel.teacher.talrorel.common.bean;

public class ClsPerDetailData {

    private int crsId;
    private String coursePictr;
    private String courseNm;
    private int clsId;
    private String classNm;
    /**
     * perSeq is an int, while clsSeq below is a String, so the two sequence values cannot be
     * compared without conversion.
     */
    private int perSeq;
    private int rfndType;
    private String qrCode;
    private String stdntNmbr;
    private String stdntNmbrLmttn;
    private String area;
    private String sbjct;
    private int mode;
    private int grade;
    private String suitblStdnt;
    private long startDt;
    private long endDt;
    /**
     * perDate, startTm and endTm are separate longs defaulting to 0; nothing here checks that
     * startTm precedes endTm or that either falls on perDate.
     */
    private long perDate;
    private long startTm;
    private long endTm;
    private String clsSeq;
    /**
     * Held as an int rather than a boolean, so values other than 0 and 1 are accepted; it reads 0
     * when never set.
     */
    private int isCheckin;
    public String getCoursePictr() {
        return coursePictr;
    }

    public void setCoursePictr(String coursePictr) {
        this.coursePictr = coursePictr;
    }


    public String getCourseNm() {
        return courseNm;
    }

    public void setCourseNm(String courseNm) {
        this.courseNm = courseNm;
    }
    public String getStdntNmbr() {
        return stdntNmbr;
    }

    public int getCrsId() {
        return crsId;
    }

    public void setCrsId(int crsId) {
        this.crsId = crsId;
    }

    public void setStdntNmbr(String stdntNmbr) {
        this.stdntNmbr = stdntNmbr;
    }

    public String getStdntNmbrLmttn() {
        return stdntNmbrLmttn;
    }

    public void setStdntNmbrLmttn(String stdntNmbrLmttn) {
        this.stdntNmbrLmttn = stdntNmbrLmttn;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getSbjct() {
        return sbjct;
    }

    public void setSbjct(String sbjct) {
        this.sbjct = sbjct;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getSuitblStdnt() {
        return suitblStdnt;
    }

    public void setSuitblStdnt(String suitblStdnt) {
        this.suitblStdnt = suitblStdnt;
    }

    public long getStartDt() {
        return startDt;
    }

    public void setStartDt(long startDt) {
        this.startDt = startDt;
    }

    public long getEndDt() {
        return endDt;
    }

    public void setEndDt(long endDt) {
        this.endDt = endDt;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getClsSeq() {
        return clsSeq;
    }

    public void setClsSeq(String clsSeq) {
        this.clsSeq = clsSeq;
    }

    /**
     * Declared partway down the class; it is a String and stays null until setPerCmmt is called.
     */
    private String perCmmt;

    public String getPerCmmt() {
        return perCmmt;
    }

    public void setPerCmmt(String perCmmt) {
        this.perCmmt = perCmmt;
    }

    public long getPerDate() {
        return perDate;
    }

    public void setPerDate(long perDate) {
        this.perDate = perDate;
    }

    public long getStartTm() {
        return startTm;
    }

    public void setStartTm(long startTm) {
        this.startTm = startTm;
    }

    public long getEndTm() {
        return endTm;
    }

    public void setEndTm(long endTm) {
        this.endTm = endTm;
    }

    public int getIsCheckin() {
        return isCheckin;
    }

    public void setIsCheckin(int isCheckin) {
        this.isCheckin = isCheckin;
    }

    public int getClsId() {
        return clsId;
    }

    public void setClsId(int clsId) {
        this.clsId = clsId;
    }

    public String getClassNm() {
        return classNm;
    }

    public void setClassNm(String classNm) {
        this.classNm = classNm;
    }

    /**
     * Reads 0 when no sequence was set, the same as an explicit 0.
     */
    public int getPerSeq() {
        return perSeq;
    }

    public void setPerSeq(int perSeq) {
        this.perSeq = perSeq;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public int getRfndType() {
        return rfndType;
    }

    public void setRfndType(int rfndType) {
        this.rfndType = rfndType;
    }
}
