/*
 * Gathers course, class, teacher, session and room data for one course in one mutable object, with
 * one getter and one setter per field. Several values exist twice under different spellings or
 * levels, such as courseNm and course_nm, or tchr_uuid and tchrUuid; each accessor touches only
 * its own field, so writers and readers must agree on the copy they use. Inner classes carry
 * nested parts: a list of ClassPeriodStatus entries each wrapping a ClassPeriod, a single
 * ClassPeriod, a TeacherInfo and a Course. None is static, so each instance needs an enclosing
 * CourseInfoData.
 */
package com.talrorel.teacher.common.bean;

import java.util.List;

/**
 * 课程信息
 */

public class CourseInfoData {

    private int id;
    private String sbjct;
    private String username;
    private String classNnm;
    /**
     * Separate from course_nm below: setCourseNm does not touch course_nm, and getCourse_nm never
     * reads courseNm.
     */
    private String courseNm;
    private String course_nm;
    private String teacherNickname;
    /**
     * Stored as an int, while sbjct and area are Strings; it reads 0 when unset.
     */
    private int grade;
    private String area;
    /**
     * Kept as text, unlike the int amount fields below; nothing here converts between the two.
     */
    private String fee;
    /**
     * Separate from tchrUuid further down and from tchrUUid in ClassPeriod; each getter returns
     * only its own field.
     */
    private String tchr_uuid;
    private String avatar;
    private int currentAreaID;
    private int tchrUserId;
    /**
     * Read and written only through getDummy and setDummy; it reads 0 unless set.
     */
    private int dummy;
    private String intro;
    private String ggrphy;
    private String insttnmNm;

    /**
     * These amounts are ints defaulting to 0, so a zero cannot be told apart from a value that was
     * never set; net_class_amt further down follows the same rule.
     */
    private int offline_class_amt;
    private int mix_class_amt;
    private int online_class_amt;
    private String teacherSubjects;
    /**
     * Returns the stored list itself, or null when never set, so changes made through the returned
     * list show in this object.
     */
    public List<ClassPeriodStatus> getClassPeriods() {
        return classPeriods;
    }

    /**
     * Keeps the given list reference without copying it, so the caller's later changes to that
     * list are seen here too.
     */
    public void setClassPeriods(List<ClassPeriodStatus> classPeriods) {
        this.classPeriods = classPeriods;
    }


    private List<ClassPeriodStatus> classPeriods;
    /**
     * Reads refund_type only; refundType further down is a separate int and may hold a different
     * value.
     */
    public int getRefund_type() {
        return refund_type;
    }

    public void setRefund_type(int refund_type) {
        this.refund_type = refund_type;
    }
    private int refund_type;
    private String areaName;
    private String tchrAreaName;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getTchrAreaName() {
        return tchrAreaName;
    }

    public void setTchrAreaName(String tchrAreaName) {
        this.tchrAreaName = tchrAreaName;
    }

    /**
     * Reads teacherNo, which is distinct from teacherNO and from TeacherInfo's teacherNo; setting
     * one leaves the others unchanged.
     */
    public String getTeacherNo() {
        return teacherNo;
    }

    public void setTeacherNo(String teacherNo) {
        this.teacherNo = teacherNo;
    }

    private String teacherNo;
    /**
     * A single session object held apart from the classPeriods list; nothing links it to the model
     * of any list entry.
     */
    private ClassPeriod classPeriod;

    public ClassPeriod getClassPeriod() {
        return classPeriod;
    }

    public void setClassPeriod(ClassPeriod classPeriod) {
        this.classPeriod = classPeriod;
    }

    public int getTchrUserId() {
        return tchrUserId;
    }

    public void setTchrUserId(int tchrUserId) {
        this.tchrUserId = tchrUserId;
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

    public int getOnline_class_amt() {
        return online_class_amt;
    }

    public void setOnline_class_amt(int online_class_amt) {
        this.online_class_amt = online_class_amt;
    }

    public String getTchr_uuid() {
        return tchr_uuid;
    }

    public void setTchr_uuid(String tchr_uuid) {
        this.tchr_uuid = tchr_uuid;
    }

    public String getCourse_nm() {
        return course_nm;
    }

    public void setCourse_nm(String course_nm) {
        this.course_nm = course_nm;
    }

    /**
     * Separate from refund_type above and from refundType in the nested Course. Both top-level
     * refund fields are primitive, so each reads 0 until its setter is called.
     */
    private int refundType;
    public int getRefundType() {
        return refundType;
    }

    public void setRefundType(int refundType) {
        this.refundType = refundType;
    }

    private String suitblStdnt;

    public String getSuitblStdnt() {
        return suitblStdnt;
    }

    public void setSuitblStdnt(String suitblStdnt) {
        this.suitblStdnt = suitblStdnt;
    }

    public String getFeeling() {
        return feeling;
    }

    public void setFeeling(String feeling) {
        this.feeling = feeling;
    }

    public String getTeacherNO() {
        return teacherNO;
    }

    public void setTeacherNO(String teacherNO) {
        this.teacherNO = teacherNO;
    }

    /**
     * Separate from TeacherInfo's feeling; filling one does not fill the other. teacherNO below
     * likewise stands apart from teacherNo.
     */
    private String feeling;
    private String teacherNO;

    /**
     * Separate from ClassPeriod's courseId and from the nested Course's id.
     */
    private int courseId;

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public boolean isOffline_class() {
        return offline_class;
    }

    public void setOffline_class(boolean offline_class) {
        this.offline_class = offline_class;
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

    /**
     * The three availability flags are booleans defaulting to false, while Course holds similarly
     * named ints netClass, onlineClass and offlineClass.
     */
    private boolean offline_class;//是否允许随堂创建班级
    public int getNet_class_amt() {
        return net_class_amt;
    }

    public void setNet_class_amt(int net_class_amt) {
        this.net_class_amt = net_class_amt;
    }

    /**
     * Independent of the net_class flag: setting the flag false leaves this amount unchanged.
     */
    private int net_class_amt;//网络班费用
    private boolean net_class;
    private boolean online_class;

    public String getTchrUuid() {
        return tchrUuid;
    }

    public void setTchrUuid(String tchrUuid) {
        this.tchrUuid = tchrUuid;
    }


    /**
     * Separate from tchr_uuid above, so code reading one field will not see a value set through
     * the other.
     */
    private String tchrUuid;//讲课老师的uuid
    public int getDummy() {
        return dummy;
    }

    public void setDummy(int dummy) {
        this.dummy = dummy;
    }

    public String getCourseNm() {
        return courseNm;
    }

    public void setCourseNm(String courseNm) {
        this.courseNm = courseNm;
    }

    public String getTeacherSubjects() {
        return teacherSubjects;
    }

    public void setTeacherSubjects(String teacherSubjects) {
        this.teacherSubjects = teacherSubjects;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }



    public int getCurrentAreaID() {
        return currentAreaID;
    }

    public void setCurrentAreaID(int currentAreaID) {
        this.currentAreaID = currentAreaID;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getClassNnm() {
        return classNnm;
    }

    public void setClassNnm(String classNnm) {
        this.classNnm = classNnm;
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

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }
    /**
     * Held as a String; no constants in this class fix its allowed values.
     */
    private String classType;
    /**
     * Course and TeacherInfo stay null until set, so readers must check for null before reaching
     * their fields.
     */
    private Course course;
    private TeacherInfo teacherInfo;

    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    public String getInsttnmNm() {
        return insttnmNm;
    }

    public void setInsttnmNm(String insttnmNm) {
        this.insttnmNm = insttnmNm;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }
    /**
     * Separate from ClassPeriod's classId.
     */
    private int classId;//班级id
    /**
     * These time and room fields repeat the ones in ClassPeriod, but this flat copy sits on the
     * outer object, and each setter here writes only this copy.
     */
    private String startTm;//开始时间
    private String endTm;//结束时间
    private String cmmnt;//备注
    private String roomId;//房间号
    private String roomUrl;//房间地址
    private String roomOntmStatus;//房间状态
    private String roomStartTm;//房间开始时间
    private String roomEndTm;//房间结束时间

    public String getStartTm() {
        return startTm;
    }

    public void setStartTm(String startTm) {
        this.startTm = startTm;
    }

    public String getEndTm() {
        return endTm;
    }

    public void setEndTm(String endTm) {
        this.endTm = endTm;
    }

    public String getCmmnt() {
        return cmmnt;
    }

    public void setCmmnt(String cmmnt) {
        this.cmmnt = cmmnt;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomUrl() {
        return roomUrl;
    }

    public void setRoomUrl(String roomUrl) {
        this.roomUrl = roomUrl;
    }

    public String getRoomOntmStatus() {
        return roomOntmStatus;
    }

    public void setRoomOntmStatus(String roomOntmStatus) {
        this.roomOntmStatus = roomOntmStatus;
    }

    public String getRoomStartTm() {
        return roomStartTm;
    }

    public void setRoomStartTm(String roomStartTm) {
        this.roomStartTm = roomStartTm;
    }

    public String getRoomEndTm() {
        return roomEndTm;
    }

    public void setRoomEndTm(String roomEndTm) {
        this.roomEndTm = roomEndTm;
    }

    /**
     * These status fields are ints rather than booleans and default to 0; no constants here name
     * which values mean yes or no.
     */
    private int isActv;//是否有效



    private int isCheckin;//是否签到
    private int isRefund;//是否退费
    /**
     * Nothing here compares stdntNmbr with stdntNmbrLmttn, so keeping the count within the limit
     * is up to callers.
     */
    private int stdntNmbr;//听课学生数量

    public int getIsActv() {
        return isActv;
    }

    public void setIsActv(int isActv) {
        this.isActv = isActv;
    }

    public int getIsCheckin() {
        return isCheckin;
    }

    public void setIsCheckin(int isCheckin) {
        this.isCheckin = isCheckin;
    }

    public int getIsRefund() {
        return isRefund;
    }

    public void setIsRefund(int isRefund) {
        this.isRefund = isRefund;
    }

    public int getStdntNmbr() {
        return stdntNmbr;
    }

    public void setStdntNmbr(int stdntNmbr) {
        this.stdntNmbr = stdntNmbr;
    }

    public String getGgrphy() {
        return ggrphy;
    }

    public void setGgrphy(String ggrphy) {
        this.ggrphy = ggrphy;
    }

    public int getStdntNmbrLmttn() {
        return stdntNmbrLmttn;
    }

    public void setStdntNmbrLmttn(int stdntNmbrLmttn) {
        this.stdntNmbrLmttn = stdntNmbrLmttn;
    }

    private int stdntNmbrLmttn;//听课学生数量上限


    /**
     * Separate from TeacherInfo's teacherNickname; the two are filled independently.
     */
    public String getTeacherNickname() {
        return teacherNickname;
    }

    public void setTeacherNickname(String teacherNickname) {
        this.teacherNickname = teacherNickname;
    }

    public TeacherInfo getTeacherInfo() {
        return teacherInfo;
    }

    public void setTeacherInfo(TeacherInfo teacherInfo) {
        this.teacherInfo = teacherInfo;
    }

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    /**
     * Prints only id, username, classNnm, grade, sbjct, area, fee and classType. Null strings
     * appear as the text null, and grade is quoted although it is an int, so a fresh object prints
     * CourseInfoData{id=0, username='null', classNnm='null', grade='0', sbjct='null', area='null',
     * fee='null', classType='null'}.
     */
    @Override
    public String toString() {
        return "CourseInfoData{" +
                "id=" + id +
                ", username='" + username + '\'' +
                ", classNnm='" + classNnm + '\'' +
                ", grade='" + grade + '\'' +
                ", sbjct='" + sbjct + '\'' +
                ", area='" + area + '\'' +
                ", fee='" + fee + '\'' +
                ", classType='" + classType + '\'' +
                '}';
    }

    /**
     * Pairs a sequence number and a ckStatus text with one ClassPeriod model. As a non-static
     * inner class it is created as outer.new ClassPeriodStatus(), so each entry holds a reference
     * to an enclosing CourseInfoData.
     */
    public class ClassPeriodStatus{
        /**
         * Order number kept as given; nothing here sorts the classPeriods list by it or checks it
         * for duplicates.
         */
        private int perSeq;

        public int getPerSeq() {
            return perSeq;
        }

        public void setPerSeq(int perSeq) {
            this.perSeq = perSeq;
        }

        public ClassPeriod getModel() {
            return model;
        }

        public void setModel(ClassPeriod model) {
            this.model = model;
        }

        public String getCkStatus() {
            return ckStatus;
        }

        public void setCkStatus(String ckStatus) {
            this.ckStatus = ckStatus;
        }

        /**
         * Null until setModel is called. The ClassPeriod it holds is also an inner class bound to
         * some CourseInfoData instance.
         */
        private ClassPeriod model;
        private String ckStatus;
    }

    /**
     * One session with its own ids, teacher uuid, times, note and room fields. It mirrors the flat
     * fields on the outer object, but each instance keeps its own values.
     */
    public class ClassPeriod{
        private int id;

        public int getCourseId() {
            return courseId;
        }

        public void setCourseId(int courseId) {
            this.courseId = courseId;
        }

        private int courseId;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getClassId() {
            return classId;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        private int classId;
        public String getTchrUUid() {
            return tchrUUid;
        }

        public void setTchrUUid(String tchrUUid) {
            this.tchrUUid = tchrUUid;
        }

        /**
         * Spelled tchrUUid, with accessors getTchrUUid and setTchrUUid, and distinct from the
         * outer tchr_uuid and tchrUuid.
         */
        private String tchrUUid;

        public String getStartTm() {
            return startTm;
        }

        public void setStartTm(String startTm) {
            this.startTm = startTm;
        }

        public String getEndTm() {
            return endTm;
        }

        public void setEndTm(String endTm) {
            this.endTm = endTm;
        }

        public String getCmmnt() {
            return cmmnt;
        }

        public void setCmmnt(String cmmnt) {
            this.cmmnt = cmmnt;
        }

        public String getRoomId() {
            return roomId;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public String getRoomUrl() {
            return roomUrl;
        }

        public void setRoomUrl(String roomUrl) {
            this.roomUrl = roomUrl;
        }

        public String getRoomOntmStatus() {
            return roomOntmStatus;
        }

        public void setRoomOntmStatus(String roomOntmStatus) {
            this.roomOntmStatus = roomOntmStatus;
        }

        public String getRoomStartTm() {
            return roomStartTm;
        }

        public void setRoomStartTm(String roomStartTm) {
            this.roomStartTm = roomStartTm;
        }

        public String getRoomEndTm() {
            return roomEndTm;
        }

        public void setRoomEndTm(String roomEndTm) {
            this.roomEndTm = roomEndTm;
        }

        public int getIsActv() {
            return isActv;
        }

        public void setIsActv(int isActv) {
            this.isActv = isActv;
        }

        private String startTm;//开始时间
        private String endTm;//结束时间
        private String cmmnt;//备注
        private String roomId;//房间号
        private String roomUrl;//房间地址
        private String roomOntmStatus;//房间状态
        private String roomStartTm;//房间开始时间
        private String roomEndTm;//房间结束时间
        /**
         * An int defaulting to 0, like the outer isActv and Course's isActv, each a separate
         * field.
         */
        private int isActv;
    }

    /**
     * Teacher details grouped apart from the outer teacherNickname, feeling, avatar, ggrphy and
     * teacherNo fields, which hold their own copies.
     */
    public class TeacherInfo{
        private String teacherNickname;

        public String getTeacherNickname() {
            return teacherNickname;
        }

        public void setTeacherNickname(String teacherNickname) {
            this.teacherNickname = teacherNickname;
        }

        public String getFeeling() {
            return feeling;
        }

        public void setFeeling(String feeling) {
            this.feeling = feeling;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getGgrphy() {
            return ggrphy;
        }

        public void setGgrphy(String ggrphy) {
            this.ggrphy = ggrphy;
        }

        public String getTeacherNo() {
            return teacherNo;
        }

        public void setTeacherNo(String teacherNo) {
            this.teacherNo = teacherNo;
        }

        private String feeling;
        private String avatar;//老师头像
        private String ggrphy;
        private String teacherNo;//老师唯一码
    }

    /**
     * Nested course record. Its class options are ints netClass, onlineClass and offlineClass
     * rather than booleans, and its amounts use camelCase names, unlike the outer underscored
     * ones.
     */
    public class Course{
        private int id;
        /**
         * Primitive, so it reads 0 when unset; its accessors sit at the end of this class.
         */
        private int refundType;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getCoursePictr() {
            return coursePictr;
        }

        public void setCoursePictr(String coursePictr) {
            this.coursePictr = coursePictr;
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

        public String getAre() {
            return are;
        }

        public void setAre(String are) {
            this.are = are;
        }

        public String getTchrUuid() {
            return tchrUuid;
        }

        public void setTchrUuid(String tchrUuid) {
            this.tchrUuid = tchrUuid;
        }

        public int getIsRefund() {
            return isRefund;
        }

        public void setIsRefund(int isRefund) {
            this.isRefund = isRefund;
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

        public int getIsActv() {
            return isActv;
        }

        public void setIsActv(int isActv) {
            this.isActv = isActv;
        }

        private String uuid;
        private String coursePictr;
        private String sbjct;
        private int grade;
        private String are;
        private String tchrUuid;
        private int isRefund;
        /**
         * These three are ints defaulting to 0; no constants in this class fix which value marks
         * an option as on.
         */
        private int netClass;
        private int onlineClass;
        private int offlineClass;
        /**
         * Amounts default to 0 and are independent of the three option ints above.
         */
        private int netClassAmt;
        private int onlineClassAmt;
        private int offlineClassAmt;
        private int mixClassAmt;
        private String suitblStdnt;
        private String intro;
        private int isActv;

        public int getRefundType() {
            return refundType;
        }

        public void setRefundType(int refundType) {
            this.refundType = refundType;
        }
    }

}
