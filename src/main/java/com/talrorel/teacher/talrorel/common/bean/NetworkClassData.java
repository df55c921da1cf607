/*
 * Plain mutable holder for one record. Every field is private and reached only through its
 * matching get/set pair. There is no constructor beyond the default, no checks, and no equals or
 * hashCode, so instances compare by identity. Until a setter runs, the int fields read 0, endDt
 * reads 0L and the String fields read null.
 */
package com.talrorel.teacher.talrorel.common.bean;

public class NetworkClassData {
    private int instCreated;
    private int isActv;
    private String sbjct;
    private int grade;
    private String coursePictr;
    private String courseNm;
    /**
     * This is the only long field, so it can keep a value such as 3000000000, which would overflow
     * the int fields above and below it (their maximum is 2147483647).
     */
    private long endDt;
    private int clsId;
    private int status;
    private String classNm;

    public int getInstCreated() {
        return instCreated;
    }

    public void setInstCreated(int instCreated) {
        this.instCreated = instCreated;
    }

    public int getIsActv() {
        return isActv;
    }

    public void setIsActv(int isActv) {
        this.isActv = isActv;
    }

    public String getSbjct() {
        return sbjct;
    }

    public void setSbjct(String sbjct) {
        this.sbjct = sbjct;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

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

    public long getEndDt() {
        return endDt;
    }

    public void setEndDt(long endDt) {
        this.endDt = endDt;
    }

    public int getClsId() {
        return clsId;
    }

    public void setClsId(int clsId) {
        this.clsId = clsId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getClassNm() {
        return classNm;
    }

    public void setClassNm(String classNm) {
        this.classNm = classNm;
    }

}
