/*
 * Serializable data holder for one user's account attributes: six String fields and one boolean,
 * each read and written only through a public getter and setter pair, with no validation and no
 * defaults beyond Java's null and false.
 */
package com.talrorel.teacher.talrorel.common.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class structure; adding, removing
 * or retyping a field or member changes it, and bytes serialized before such a change will no
 * longer deserialize.
 */
public class AlipayUser implements Serializable{
    public String getAlipay_user_id() {
        return alipay_user_id;
    }

    public void setAlipay_user_id(String alipay_user_id) {
        this.alipay_user_id = alipay_user_id;
    }

    public String getUser_status() {
        return user_status;
    }

    public void setUser_status(String user_status) {
        this.user_status = user_status;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    /**
     * The boolean getter uses the is prefix, so JavaBeans introspection exposes it as the property
     * certified; it reads false until setCertified is called.
     */
    public boolean isCertified() {
        return certified;
    }

    public void setCertified(boolean certified) {
        this.certified = certified;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getLogon_id() {
        return logon_id;
    }

    public void setLogon_id(String logon_id) {
        this.logon_id = logon_id;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Field names keep their underscores, and the matching getters such as getAlipay_user_id yield
     * JavaBeans property names like alipay_user_id.
     */
    private String alipay_user_id;
    private String user_status;
    private String user_type;
    private boolean certified;
    private String real_name;
    private String logon_id;
    private String sex;

}
