/*
 * Mutable record with an int id, four String descriptors, a String end date and an int status,
 * plus three named int constants for the status value; setters accept any value without checks
 * against those constants.
 */
package com.talrorel.teacher.talrorel.common.bean;

public class ContactData {
    /**
     * The constants are not numbered in the order they are declared: DO is 2, DOING is 0 and DONE
     * is 1, so code that orders or compares statuses by number must follow these values.
     */
    public static final int STATUS_DO = 2;
    public static final int STATUS_DOING = 0;
    public static final int STATUS_DONE = 1;

    private int clsId;
    private String courseNm;
    private String sbjct;
    /**
     * grade and endDt are Strings in this class, unlike the int grade and long endDt elsewhere in
     * this package.
     */
    private String grade;
    private String coursePictr;

    public String getSbjct() {
        return sbjct;
    }

    public void setSbjct(String sbjct) {
        this.sbjct = sbjct;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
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


    private String endDt;

    public String getEndDt() {
        return endDt;
    }

    public void setEndDt(String endDt) {
        this.endDt = endDt;
    }
    public int getClsId() {
        return clsId;
    }

    public void setClsId(int clsId) {
        this.clsId = clsId;
    }


    /**
     * An int field starts at 0, so a new instance's status already equals STATUS_DOING before
     * setStatus is ever called.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
