/*
 * Carries the detail of one course as flat mutable fields with getters and setters: name, grade,
 * subject, intro, area, teacher data, institution name, suitability text, three availability flags
 * and four amounts. No method computes or checks anything; each accessor reads or writes exactly
 * one field.
 */
package com.talrorel.teacher.common.bean;

/**
 * 课程详情
 */

public class CourseDetailOther {

    private String courseNm;
    /**
     * An int, unlike the String subject field; it reads 0 when never set.
     */
    private int grade;
    private String sbjct;
    private String intro;
    private String area;
    private String avatar;
    private String feeling;
    private String teacherNO;
    private String username;
    /**
     * Flags default to false, and each is separate from the amount fields, so clearing a flag
     * leaves its amount as it was.
     */
    private boolean offline_class;
    private boolean online_class;
    private boolean net_class;
    /**
     * Amounts are plain ints defaulting to 0, so a 0 cannot be told apart from an amount that was
     * never set. Four amounts sit beside three flags, so mix_class_amt has no flag of its own
     * here.
     */
    private int net_class_amt;
    private int mix_class_amt;
    private int offline_class_amt;
    private int online_class_amt;
    private String insttnmNm;
    /**
     * Boxed Integer, unlike the other numbers here, so it stays null until set; assigning a null
     * getRefundType result to an int unboxes it and throws NullPointerException.
     */
    private Integer refundType;
    private String suitblStdnt;

    public String getSuitblStdnt() {
        return suitblStdnt;
    }

    public void setSuitblStdnt(String suitblStdnt) {
        this.suitblStdnt = suitblStdnt;
    }

    /**
     * Returns the boxed value as stored, possibly null, so callers needing an int must check for
     * null first.
     */
    public Integer getRefundType() {
        return refundType;
    }

    public void setRefundType(Integer refundType) {
        this.refundType = refundType;
    }

    public int getOnline_class_amt() {
        return online_class_amt;
    }

    public void setOnline_class_amt(int online_class_amt) {
        this.online_class_amt = online_class_amt;
    }

    public int getMix_class_amt() {
        return mix_class_amt;
    }

    public void setMix_class_amt(int mix_class_amt) {
        this.mix_class_amt = mix_class_amt;
    }

    public int getOffline_class_amt() {
        return offline_class_amt;
    }

    public void setOffline_class_amt(int offline_class_amt) {
        this.offline_class_amt = offline_class_amt;
    }
    public int getNet_class_amt() {
        return net_class_amt;
    }

    public void setNet_class_amt(int net_class_amt) {
        this.net_class_amt = net_class_amt;
    }

    public boolean isNet_class() {
        return net_class;
    }

    public void setNet_class(boolean net_class) {
        this.net_class = net_class;
    }

    public boolean isOnline_class() {
        return online_class;
    }

    public void setOnline_class(boolean online_class) {
        this.online_class = online_class;
    }

    public boolean isOffline_class() {
        return offline_class;
    }

    public void setOffline_class(boolean offline_class) {
        this.offline_class = offline_class;
    }

    public String getInsttnmNm() {
        return insttnmNm;
    }

    public void setInsttnmNm(String insttnmNm) {
        this.insttnmNm = insttnmNm;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTeacherNO() {
        return teacherNO;
    }

    public void setTeacherNO(String teacherNO) {
        this.teacherNO = teacherNO;
    }

    public String getFeeling() {
        return feeling;
    }

    public void setFeeling(String feeling) {
        this.feeling = feeling;
    }

    public String getCourseNm() {
        return courseNm;
    }

    public void setCourseNm(String courseNm) {
        this.courseNm = courseNm;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getSbjct() {
        return sbjct;
    }

    public void setSbjct(String sbjct) {
        this.sbjct = sbjct;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
