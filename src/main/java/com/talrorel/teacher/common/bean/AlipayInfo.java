/*
 * Three-string holder with getters only; with no setters or constructor, its fields stay null
 * unless assigned directly.
 */
package com.talrorel.teacher.common.bean;

/**
 * 讲座支付宝信息
 */
public class AlipayInfo {
    private String certNo;      // 支付宝账号
    private String realNm;      // 真实姓名
    private String mobile;      // 手机号

    public String getCertNo() {
        return certNo;
    }

    public String getRealNm() {
        return realNm;
    }

    public String getMobile() {
        return mobile;
    }
}
