/*
 * Plain mutable holder for one course-class entry: subject, grade, picture, course name, end date,
 * class id and a status int, each with paired accessors. Nothing derives or validates values, so
 * each getter returns whatever its setter last stored.
 */
package com.talrorel.teacher.common.bean;

public class ContactData {
    /**
     * sbjct : [string]
     * grade : [string]
     * coursePictr : [string]
     * courseNm : [string]
     * endDt : [date]
     * clsId : [int]
     * status : [int]
     */

    private String sbjct;
    private String grade;
    private String coursePictr;
    private String courseNm;
    /**
     * Stored as text exactly as set; this class does no date parsing or format check.
     */
    private String endDt;
    private int clsId;

    /**
     * The status field below is a plain int, and these three constants are its only named values.
     */
    public static final int STATUS_DOING = 0;
    public static final int STATUS_DONE = 1;
    public static final int STATUS_DO = 2;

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
     * A new instance has status 0, which equals STATUS_DOING until setStatus is called.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    /**
     * Accepts any int; nothing limits status to the three constants above.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
