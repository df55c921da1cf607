/*
 * Holds one advertisement record as a plain mutable bean: the platform and position it shows at,
 * its title, image and target link, a publish flag and insert/update audit fields. Each getter and
 * setter stores or returns its field unchanged, with no validation, defaults or derived state, so
 * range rules such as the flag being only 0 or 1 are left to whoever fills the object.
 */
package com.talrorel.teacher.common.bean;

public class AdData {
    private int id;             // 广告id
    private int appSrc;         // 展示平台：平台类型
    /**
     * Plain int, so an unset order reads as 0, the same as an explicit first position.
     */
    private int pctrOrder;      // 展示平台：展示顺序
    private String title;       // 标题
    private String pctrUrl;     // 广告图片地址
    private String linkUrl;     // 跳转地址
    /**
     * Defaults to 0, the unpublished value, when never set.
     */
    private int isActv;         // 是否发布：1-是；0-否
    /**
     * Both audit timestamps are primitive longs, so a record built without them reports 0 rather
     * than null.
     */
    private long insrtTmstmp;   // 插入时间
    private long updtTmstmp;    // 最新更新时间
    private String insrtUsr;    // 插入用户
    private String updtUsr;     // 最新更新用户

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAppSrc() {
        return appSrc;
    }

    public void setAppSrc(int appSrc) {
        this.appSrc = appSrc;
    }

    public int getPctrOrder() {
        return pctrOrder;
    }

    public void setPctrOrder(int pctrOrder) {
        this.pctrOrder = pctrOrder;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPctrUrl() {
        return pctrUrl;
    }

    public void setPctrUrl(String pctrUrl) {
        this.pctrUrl = pctrUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public int getIsActv() {
        return isActv;
    }

    public void setIsActv(int isActv) {
        this.isActv = isActv;
    }

    public long getInsrtTmstmp() {
        return insrtTmstmp;
    }

    public void setInsrtTmstmp(long insrtTmstmp) {
        this.insrtTmstmp = insrtTmstmp;
    }

    public long getUpdtTmstmp() {
        return updtTmstmp;
    }

    public void setUpdtTmstmp(long updtTmstmp) {
        this.updtTmstmp = updtTmstmp;
    }

    public String getInsrtUsr() {
        return insrtUsr;
    }

    public void setInsrtUsr(String insrtUsr) {
        this.insrtUsr = insrtUsr;
    }

    public String getUpdtUsr() {
        return updtUsr;
    }

    public void setUpdtUsr(String updtUsr) {
        this.updtUsr = updtUsr;
    }
}
