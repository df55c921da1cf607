/*
 * Stores ten values for one class entry as a mutable JavaBean, each with a plain getter and setter
 * and no validation or derived values. Its fields match InstClassData's in name and type and
 * differ only in declaration order, which changes neither the accessors nor the bean property
 * names.
 */
package com.talrorel.teacher.common.bean;

public class NetworkClassData {
    /**
     * instCreated is an int here, whereas EnrollCourseInfoData keeps a boolean of the same name.
     */
    private int instCreated;
    private int isActv;
    private String sbjct;
    private int grade;
    private String coursePictr;
    private String courseNm;
    /**
     * endDt (long) and clsId (int) both read 0 until set, which the bean cannot tell apart from an
     * explicit zero.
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
