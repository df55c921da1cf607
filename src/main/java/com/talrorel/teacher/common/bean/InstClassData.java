/*
 * Stores ten values for one class entry as a mutable JavaBean, with a plain getter and setter per
 * field and no validation or derived values. It declares the same ten fields as NetworkClassData,
 * with the same names and types and only the order changed, so the two can be copied field by
 * field without conversion.
 */
package com.talrorel.teacher.common.bean;

public class InstClassData {
    private String classNm;
    /**
     * instCreated, isActv and status are ints with no range check; unlike EnrollCourseInfoData,
     * instCreated is not a boolean here.
     */
    private int instCreated;
    private int isActv;
    private String sbjct;
    private int grade;
    private String coursePictr;
    private String courseNm;
    /**
     * endDt is a long that reads 0 until set, indistinguishable from an explicit zero.
     */
    private long endDt;
    private int clsId;
    private int status;

    public String getClassNm() {
        return classNm;
    }

    public void setClassNm(String classNm) {
        this.classNm = classNm;
    }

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
}
