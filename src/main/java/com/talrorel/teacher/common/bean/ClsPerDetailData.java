/*
 * Holds one lesson period's detail view: the period's own sequence, note, date and start/end
 * times, its class id and name, course-level and teacher profile fields shared with the class
 * view, and a list of ClassPerAll summaries. Plain mutable bean whose getters and setters pass
 * each field through unchanged; unlike ClsDetailData it is not Serializable and has no toString,
 * so printing it shows only the class name and hash code.
 */
package com.talrorel.teacher.common.bean;

import java.util.List;

public class ClsPerDetailData {

    /**
     * Primitive int, unlike the boxed Integer in ClassPerAll, so an unset flag reads 0 here while
     * summary entries can hold null; copying from a null summary entry into this field throws on
     * unboxing.
     */
    private int isCheckin;
    /**
     * Null until set; the getter returns this same list, so edits by a caller show up here.
     */
    private List<ClassPerAll> classPerAll;
    // 学生人数
    private String stdntNmbr;

    // 单节课程详情
    private String clsSeq;      // 节次
    private String perCmmt;     // 节次批注
    /**
     * Date, start and end time are separate longs, each 0 when unset; nothing ties startTm and
     * endTm to perDate or keeps endTm after startTm.
     */
    private long perDate;       // 上课日期
    private long startTm;       // 上课开始时间
    private long endTm;         // 下课时间
    private int clsId;          // 班级id
    private String classNm;     // 班级名称
    /**
     * Two period markers coexist, the String clsSeq and this int perSeq; they are set
     * independently and nothing keeps them equal.
     */
    private int perSeq;         // 节次号

    // 公共
    private int grade;                      // 课程年级
    private String area;                    // 地区
    private String sbjct;                   // 科目
    /**
     * Course id and class id are independent ints; nothing checks that this period's clsId belongs
     * to crsId.
     */
    private int crsId;                      // 课程id
    private String courseNm;                // 课程名称
    private String coursePictr;             // 课程图片
    /**
     * A String like stdntNmbr, so count and limit need parsing before any comparison, and a
     * non-numeric value passes through unchanged.
     */
    private String stdntNmbrLmttn;          // 人数限制
    private int mode;                       // 班级分类，没有班级概念时，是课程的根节点的分类
    private String suitblStdnt;             // 课程适合的学生年级
    private long startDt;                   // 开课日期, 创建日期
    private long endDt;                     // 结课日期，或任课日期
    private String qrCode;                  // 二维码
    /**
     * Defaults to 0 when unset; codes outside the listed range are stored as given.
     */
    private int rfndType;                   // 退款策略:0-不退费;1-学期费次月退;2-次月按实退;3-费用归教师;4-费用归代理;
    // 详情
    private String teacherNo;                 // 教师工号
    private String avatar;                   // 头像路径
    private String feeling;
    private String instNm;                   // 机构名称
    private String nickname;                // 昵称

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getInstNm() {
        return instNm;
    }

    public void setInstNm(String instNm) {
        this.instNm = instNm;
    }

    public String getFeeling() {
        return feeling;
    }

    public void setFeeling(String feeling) {
        this.feeling = feeling;
    }

    public String getTeacherNo() {
        return teacherNo;
    }

    public void setTeacherNo(String teacherNo) {
        this.teacherNo = teacherNo;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public List<ClassPerAll> getClassPerAll() {
        return classPerAll;
    }

    public void setClassPerAll(List<ClassPerAll> classPerAll) {
        this.classPerAll = classPerAll;
    }

    public int getCrsId() {
        return crsId;
    }

    public void setCrsId(int crsId) {
        this.crsId = crsId;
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

    /**
     * The int getter is named getIsCheckin, whereas ClassPerAll exposes its flag through
     * isCheckin(), so code moving values between the two must map the accessor names by hand.
     */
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
