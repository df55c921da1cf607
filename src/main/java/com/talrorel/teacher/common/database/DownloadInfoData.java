/*
 * ORMLite entity for table tb_download that records one download's URL, local destination path and
 * MIME type, keyed by a database-generated id.
 */
package com.talrorel.teacher.common.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 类 说 明:下载文件信息类 DownloadInfoData.java
 * 
 */
@DatabaseTable(tableName = "tb_download")
public class DownloadInfoData implements Serializable {

    /**
     * Set by ORMLite when the row is created, so it stays 0 on an object that has not been saved.
     */
    @DatabaseField(generatedId = true)
    private int Id;

    @DatabaseField(columnName = "url")
    private String url;//下载地址

    @DatabaseField(columnName = "destPath")
    private String destPath;//本地保存路径

    @DatabaseField(columnName = "mimeType")
    private String mimeType;//文件类型

    /**
     * No-argument constructor that ORMLite uses when it builds objects from rows.
     */
    DownloadInfoData() {
    }

    /**
     * mimeType is set only here, because the class has no setter for it.
     */
    public DownloadInfoData(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDestPath() {
        return destPath;
    }

    public void setDestPath(String destPath) {
        this.destPath = destPath;
    }
}
