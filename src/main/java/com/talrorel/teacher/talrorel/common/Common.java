/*
 * Static helpers for screens. Config lookup, date formatting, style names and file extensions
 * delegate to CommonUtils. Grade and class-status codes map to Chinese labels through switches on
 * Constant values. The FAQ directory is resolved under external storage and created when it is
 * missing.
 */
package com.talrorel.teacher.talrorel.common;

import android.os.Environment;

import com.talrorel.teacher.common.CommonUtils;

import java.io.File;

/**
 * 公用方法：配置值、日期格式、年级 / 授课方式 / 班级状态的名称、文件目录
 */
public class Common {

    /**
     * 清单 meta-data 中的配置值，没有时为 null
     */
    public static String getString(String key) {
        return CommonUtils.getConfigValue(key);
    }

    /**
     * 毫秒数按 pattern 格式化，如 ("yyyy/MM/dd", t)
     */
    public static String long2DateString(String pattern, long time) {
        return CommonUtils.formatDate(pattern, time);
    }

    /**
     * 年级名称，编码见 Constant.GRADE_*；未知编码为 ""
     */
    public static String getGrade(int grade) {
        // Every case returns a label; an unknown code gives the empty string, so callers can show
        // the result without a null check.
        switch (grade) {
            case Constant.GRADE_PRIMARY_1:
                return "一年级";
            case Constant.GRADE_PRIMARY_2:
                return "二年级";
            case Constant.GRADE_PRIMARY_3:
                return "三年级";
            case Constant.GRADE_PRIMARY_4:
                return "四年级";
            case Constant.GRADE_PRIMARY_5:
                return "五年级";
            case Constant.GRADE_PRIMARY_6:
                return "六年级";
            case Constant.GRADE_JUNIOR_1:
                return "初一";
            case Constant.GRADE_JUNIOR_2:
                return "初二";
            case Constant.GRADE_JUNIOR_3:
                return "初三";
            case Constant.GRADE_SENIOR_1:
                return "高一";
            case Constant.GRADE_SENIOR_2:
                return "高二";
            case Constant.GRADE_SENIOR_3:
                return "高三";
            case Constant.FRESHMAN:
                return "大一";
            case Constant.SOPHOMORE:
                return "大二";
            case Constant.JUNIOR:
                return "大三";
            case Constant.SENIOR:
                return "大四";
            default:
                return "";
        }
    }

    /**
     * 授课方式：1 网课 2 线上 3 线下 4 线上+线下
     */
    public static String getClassStyle(int style) {
        // Same mapping as getClassMode: both pass the code straight to CommonUtils.getStyleName,
        // so equal codes give equal names.
        return CommonUtils.getStyleName(style);
    }

    /**
     * 班级的授课方式，编码同 getClassStyle
     */
    public static String getClassMode(int mode) {
        return CommonUtils.getStyleName(mode);
    }

    /**
     * 班级状态名称，编码见 Constant.CLASS_STATUS_*；未知编码为 ""
     */
    public static String getClassStatus(int status) {
        switch (status) {
            case Constant.CLASS_STATUS_READY:
                return "筹备中";
            case Constant.CLASS_STATUS_RECRUIT:
                return "招生中";
            case Constant.CLASS_STATUS_PROGRESS:
                return "上课中";
            case Constant.CLASS_STATUS_FINISH:
                return "已结课";
            case Constant.CLASS_STATUS_END:
                return "已结束";
            case Constant.CLASS_STATUS_DELETE:
                return "已删除";
            default:
                return "";
        }
    }

    /**
     * 查询全部班级时的状态参数：筹备中到已结束的各状态，以逗号分隔
     */
    public static String getAllClass() {
        // The codes from READY through END are joined in that order with commas;
        // CLASS_STATUS_DELETE is left out, so deleted classes are not in the query.
        return Constant.CLASS_STATUS_READY + "," + Constant.CLASS_STATUS_RECRUIT + ","
                + Constant.CLASS_STATUS_PROGRESS + "," + Constant.CLASS_STATUS_FINISH + ","
                + Constant.CLASS_STATUS_END;
    }

    /**
     * 典型题文件（录音等）的目录，不存在时创建
     */
    public static File getFAQ() {
        // The path is the external storage root, then APP_ROOT_DIR, then FAQ_DIR, joined by the
        // platform separator.
        File dir = new File(Environment.getExternalStorageDirectory(),
                Constant.APP_ROOT_DIR + File.separator + Constant.FAQ_DIR);
        if (!dir.exists()) {
            // mkdirs also creates APP_ROOT_DIR when it is missing; its boolean result is ignored,
            // and the same File is returned either way.
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 文件扩展名（不含点），没有扩展名时为 ""
     */
    public static String getExtensionName(String path) {
        return CommonUtils.getFileExtension(path);
    }
}
