/*
 * Keeps one course record as a mutable JavaBean: a no-argument constructor plus a getter and
 * setter per field, with no validation, derived values or calls between members. Callers fill it
 * through the setters and read it back through the getters in any order, and nothing is computed
 * on read. Until set, int and long fields read 0, Strings read null and the boolean reads false,
 * so a reader cannot tell an unset field from one set to zero or false.
 */
package com.talrorel.teacher.common.bean;

public class EnrollCourseInfoData {
    private String suitblStdnt;
    private String sbjct;
    /**
     * grade and area are plain ints with no range check, so any value, negative included, is
     * stored as given.
     */
    private int grade;
    private int area;
    private String coursePictr;
    private String courseNm;
    /**
     * isRefund is an int, not a boolean, so values other than 0 and 1 are accepted; from
     * getIsRefund its JavaBeans property name is isRefund.
     */
    private int isRefund;
    private String refundType;
    private int netClass;
    private int onlineClass;
    private int offlineClass;
    /**
     * The four *Amt fields are ints and hold whole numbers only; a caller with a fractional value
     * has to round or scale it before setting.
     */
    private int netClassAmt;
    private int onlineClassAmt;
    private int offlineClassAmt;
    private int mixClassAmt;
    private String intro;
    private int courseId;
    private String tchrUuid;
    private int tchrUserId;
    /**
     * insrtTmstmp is a long here, while Province keeps a field of the same name as a String.
     */
    private long insrtTmstmp;
    private String tchrNicknm;

    /**
     * instCreated is a boolean here but an int in InstClassData and NetworkClassData, so copying
     * between them needs an explicit conversion.
     */
    private boolean instCreated;

    /**
     * The is- prefix on this boolean getter makes JavaBeans introspection report the property as
     * instCreated.
     */
    public boolean isInstCreated() {
        return instCreated;
    }

    public void setInstCreated(boolean instCreated) {
        this.instCreated = instCreated;
    }

    public int getTchrUserId() {
        return tchrUserId;
    }

    public void setTchrUserId(int tchrUserId) {
        this.tchrUserId = tchrUserId;
    }

    public String getTchrUuid() {
        return tchrUuid;
    }

    public void setTchrUuid(String tchrUuid) {
        this.tchrUuid = tchrUuid;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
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

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public int getIsRefund() {
        return isRefund;
    }

    public void setIsRefund(int isRefund) {
        this.isRefund = isRefund;
    }

    public String getRefundType() {
        return refundType;
    }

    public void setRefundType(String refundType) {
        this.refundType = refundType;
    }

    public int getNetClass() {
        return netClass;
    }

    public void setNetClass(int netClass) {
        this.netClass = netClass;
    }

    public int getOnlineClass() {
        return onlineClass;
    }

    public void setOnlineClass(int onlineClass) {
        this.onlineClass = onlineClass;
    }

    public int getOfflineClass() {
        return offlineClass;
    }

    public void setOfflineClass(int offlineClass) {
        this.offlineClass = offlineClass;
    }

    public int getNetClassAmt() {
        return netClassAmt;
    }

    public void setNetClassAmt(int netClassAmt) {
        this.netClassAmt = netClassAmt;
    }

    public int getOnlineClassAmt() {
        return onlineClassAmt;
    }

    public void setOnlineClassAmt(int onlineClassAmt) {
        this.onlineClassAmt = onlineClassAmt;
    }

    public int getOfflineClassAmt() {
        return offlineClassAmt;
    }

    public void setOfflineClassAmt(int offlineClassAmt) {
        this.offlineClassAmt = offlineClassAmt;
    }

    public int getMixClassAmt() {
        return mixClassAmt;
    }

    public void setMixClassAmt(int mixClassAmt) {
        this.mixClassAmt = mixClassAmt;
    }

    public String getSuitblStdnt() {
        return suitblStdnt;
    }

    public void setSuitblStdnt(String suitblStdnt) {
        this.suitblStdnt = suitblStdnt;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getTchrNicknm() {
        return tchrNicknm;
    }

    public void setTchrNicknm(String tchrNicknm) {
        this.tchrNicknm = tchrNicknm;
    }

    public long getInsrtTmstmp() {
        return insrtTmstmp;
    }

    public void setInsrtTmstmp(long insrtTmstmp) {
        this.insrtTmstmp = insrtTmstmp;
    }
}
