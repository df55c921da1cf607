package com.talrorel.teacher.vender.user;

/**
 * Callback through which the class grid hands over the id of a class to leave.
 */
public interface ClassGridDeleteImp {
    /**
     * 班级删除实例
     * @param classId
     */
    void deleteClass(String classId);
}
