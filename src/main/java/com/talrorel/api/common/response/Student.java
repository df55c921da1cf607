package com.talrorel.api.common.response;

import lombok.Data;

/**
 * A student user as returned by the user query.
 */
@Data
public class Student {

    private Teacher.UserBasic userBasic;

    private String stdntNo;

    private String ggrphyCd;

    private String schoolNm;

    private Integer stdntClass;

    private String qq;

    private String wechat;
}
