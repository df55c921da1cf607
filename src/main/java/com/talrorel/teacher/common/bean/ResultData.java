/*
 * Holds the storage key returned for one uploaded file.
 */
package com.talrorel.teacher.common.bean;

/**
 * 七牛上传结果
 */
public class ResultData {
    private String key;         // 文件保存的key

    public String getKey() {
        return key;
    }
}
