/*
 * Data holder for one class record: course and class identifiers and names, several String and int
 * attributes, a start and end value held as longs, and a list of LessonInfo entries. Values enter
 * and leave only through the getter and setter pairs below, which perform no checks, so
 * consistency between fields, such as the start value preceding the end value, is left to callers.
 */
package com.talrorel.teacher.talrorel.common.bean;

import java.util.List;

public class ClsDetailData {

    /**
     * The two ids are primitive ints, so a record built without them reports 0 rather than null.
     */
    private int crsId;
    private int clsId;
    /**
     * Both student-number values are Strings, not ints, so any numeric comparison between them
     * first needs parsing, which fails if either is null or not a number.
     */
    private String stdntNmbrLmttn;
    private String area;
    private String sbjct;
    /**
     * mode, rfndType, grade and needNotice are ints defaulting to 0; nothing here restricts them
     * to a range.
     */
    private int mode;
    private int rfndType;
    private int grade;
    private String suitblStdnt;
    /**
     * startDt and endDt are longs defaulting to 0, with no check that endDt is not earlier than
     * startDt.
     */
    private long startDt;
    private long endDt;
    private int needNotice;
    private String classNm;
    private String stdntNmbr;
    private String qrCode;
    private String courseNm;
    private String coursePictr;

    /**
     * LessonInfo is not imported, so it resolves to a class in this same package; the list is null
     * until setPerTmList is called.
     */
    private List<LessonInfo> perTmList;

    public int getCrsId() {
        return crsId;
    }

    public void setCrsId(int crsId) {
        this.crsId = crsId;
    }

    public String getCourseNm() {
        return courseNm;
    }

    public void setCourseNm(String courseNm) {
        this.courseNm = courseNm;
    }

    public String getCoursePictr() {
        return coursePictr;
    }

    public void setCoursePictr(String coursePictr) {
        this.coursePictr = coursePictr;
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

    public String getStdntNmbr() {
        return stdntNmbr;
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

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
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

    public int getNeedNotice() {
        return needNotice;
    }

    public void setNeedNotice(int needNotice) {
        this.needNotice = needNotice;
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

    /**
     * Returns the stored list reference itself, so callers that modify it alter this object.
     */
    public List<LessonInfo> getPerTmList() {
        return perTmList;
    }

    /**
     * Stores the caller's list without copying, so both sides share the same list afterwards.
     */
    public void setPerTmList(List<LessonInfo> perTmList) {
        this.perTmList = perTmList;
    }
}
