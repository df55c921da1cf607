/*
 * Holds a class's full detail view: course identity and image, class name, headcount and limit,
 * area, subject, category, grade, dates, notice flag, share code and refund policy, then lesson
 * times, teacher profile fields, per-period summaries and the current period number. It is a
 * mutable Serializable bean; every accessor stores or returns a field unchanged, and toString is
 * the only method that reads several fields. Many fields with the same names reappear in
 * ClsPerDetailData, but neither class copies to or from the other.
 */
package com.talrorel.teacher.common.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 班级详情 全部及详情
 */

public class ClsDetailData implements Serializable {
    // 全部及详情
    private int crsId;                      // 课程id
    private String courseNm;                // 课程名称
    private String coursePictr;             // 课程图片
    private int clsId;                      // 班级id
    private String classNm;                 // 班级名称
    /**
     * Headcount and limit are Strings, not ints, so comparing them, for example to see whether a
     * class is full, needs parsing, and a non-numeric value is not rejected here.
     */
    private String stdntNmbr;               // 当前人数
    private String stdntNmbrLmttn;          // 人数限制
    private String area;                    // 地区
    private String sbjct;                   // 科目
    private int mode;                       // 班级分类，没有班级概念时，是课程的根节点的分类
    private int grade;                      // 课程年级
    private String suitblStdnt;             // 课程适合的学生年级
    /**
     * Both dates are primitive longs, so an unset date reads 0, and no check keeps endDt after
     * startDt.
     */
    private long startDt;                   // 开课日期, 创建日期
    private long endDt;                     // 结课日期，或任课日期
    /**
     * Int flag rather than boolean; an unset object reads 0, the no-notice value.
     */
    private int needNotice;                 // 是否需要提前通知授课大纲及教材：1-需要；0-不需要；
    private String qrCode;                  // 二维码
    /**
     * Defaults to 0 when unset, which the listed codes map to no refund; values outside 0 to 4 are
     * accepted unchanged.
     */
    private int rfndType;                   // 退款策略:0-不退费;1-学期费次月退;2-次月按实退;3-费用归教师;4-费用归代理;

    /**
     * Null until set; getPerTmList hands back this same list, so callers share it.
     */
    private List<LessonInfo> perTmList;     // 上课时间

    // 详情
    private String teacherNo;                 // 教师工号
    private String avatar;                   // 头像路径
    private String feeling;
    private String instNm;                   // 机构名称
    private String nickname;                // 昵称


    /**
     * Unlike the fields above, classPerAll and curPerSeq are not part of toString, and curPerSeq
     * defaults to 0 when no current period has been set.
     */
    private List<ClassPerAll> classPerAll;  // 课程下每节种概述
    private int curPerSeq;                  // 当前老师在上课的节次号

    @Override
    public String toString() {
        // Builds text by string concatenation over the course and class fields through perTmList;
        // null String fields and a null list print as null, and the list prints through its own
        // toString. The teacher profile fields, classPerAll and curPerSeq are left out, so two
        // objects differing only there print the same.
        return "ClsDetailData{" +
                "crsId=" + crsId +
                ", courseNm='" + courseNm + '\'' +
                ", coursePictr='" + coursePictr + '\'' +
                ", clsId=" + clsId +
                ", classNm='" + classNm + '\'' +
                ", stdntNmbr='" + stdntNmbr + '\'' +
                ", stdntNmbrLmttn='" + stdntNmbrLmttn + '\'' +
                ", area='" + area + '\'' +
                ", sbjct='" + sbjct + '\'' +
                ", mode=" + mode +
                ", grade=" + grade +
                ", suitblStdnt='" + suitblStdnt + '\'' +
                ", startDt=" + startDt +
                ", endDt=" + endDt +
                ", needNotice=" + needNotice +
                ", qrCode='" + qrCode + '\'' +
                ", rfndType=" + rfndType +
                ", perTmList=" + perTmList +
                '}';
    }

    public List<ClassPerAll> getClassPerAll() {
        return classPerAll;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setClassPerAll(List<ClassPerAll> classPerAll) {
        this.classPerAll = classPerAll;
    }

    public String getTeacherNo() {
        return teacherNo;
    }

    public void setTeacherNo(String teacherNo) {
        this.teacherNo = teacherNo;
    }

    public String getFeeling() {
        return feeling;
    }

    public void setFeeling(String feeling) {
        this.feeling = feeling;
    }

    public String getInstNm() {
        return instNm;
    }

    public void setInstNm(String instNm) {
        this.instNm = instNm;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }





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

    public List<LessonInfo> getPerTmList() {
        return perTmList;
    }

    public void setPerTmList(List<LessonInfo> perTmList) {
        this.perTmList = perTmList;
    }

    public int getCurPerSeq() {
        return curPerSeq;
    }

    public void setCurPerSeq(int curPerSeq) {
        this.curPerSeq = curPerSeq;
    }
}
