/*
 * Holds one version record in snake_case-named fields behind get/set pairs, with a toString for
 * printing. No field is checked or derived. The two flags are stored as given, one as a boolean
 * and one as an int.
 */
package com.talrorel.teacher.talrorel.common.bean;

/**
 * app版本信息
 */
public class VersionInfo {
    private String ssm_app_version;       //版本name ,例   2.0.0，表示二点零
    /**
     * Named with a capital I, so the setter below can assign it without this. Its parameter
     * is_mndtry is a different identifier and does not shadow the field.
     */
    private boolean Is_mndtry;         //是否强制更新(true:表示强制更新)
    private int app_src;            //app src
    private int pltfrm;             //平台
    private int device;             //设备
    private int is_rlsd;            //是否发布
    private String memo;                  //版本说明
    private String md5Code;               //md5校验码
    private String size;                  //大小
    private String url;                   //下载地址

    /**
     * A boolean getter that uses the get prefix rather than is; JavaBeans introspection accepts
     * both forms for boolean properties.
     */
    public boolean getIs_mndtry() {
        return Is_mndtry;
    }

    public void setIs_mndtry(boolean is_mndtry) {
        Is_mndtry = is_mndtry;
    }

    public String getSsm_app_version() {
        return ssm_app_version;
    }

    public void setSsm_app_version(String ssm_app_version) {
        this.ssm_app_version = ssm_app_version;
    }

    public int getApp_src() {
        return app_src;
    }

    public void setApp_src(int app_src) {
        this.app_src = app_src;
    }

    public int getPltfrm() {
        return pltfrm;
    }

    public void setPltfrm(int pltfrm) {
        this.pltfrm = pltfrm;
    }

    public int getDevice() {
        return device;
    }

    public void setDevice(int device) {
        this.device = device;
    }

    public int getIs_rlsd() {
        return is_rlsd;
    }

    public void setIs_rlsd(int is_rlsd) {
        this.is_rlsd = is_rlsd;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getMd5Code() {
        return md5Code;
    }

    public void setMd5Code(String md5Code) {
        this.md5Code = md5Code;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // ssm_app_version is printed without quotes while memo, md5Code, size and url are quoted.
        // A null version therefore appears as ssm_app_version=null, but a null memo appears as
        // memo='null'.
        return "VersionInfo{" +
                "ssm_app_version=" + ssm_app_version +
                ", app_src=" + app_src +
                ", pltfrm=" + pltfrm +
                ", device=" + device +
                ", is_rlsd=" + is_rlsd +
                ", memo='" + memo + '\'' +
                ", md5Code='" + md5Code + '\'' +
                ", size='" + size + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
