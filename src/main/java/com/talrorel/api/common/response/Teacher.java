/*
 * Holds a uuid, tchr fields, geography and school fields and authStatus, plus a nested UserBasic
 * that Student also uses through Teacher.UserBasic.
 */
package com.talrorel.api.common.response;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * The teacher user as returned by the user query.
 */
@Data
public class Teacher implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uuid;

    /**
     * UserBasic must stay Serializable. Teacher is Serializable, and a non-serializable field
     * would make serializing a Teacher fail with NotSerializableException.
     */
    private UserBasic userBasic;

    private String tchrNo;

    private String ggrphyCd;

    private String ggrphyNm;

    private Integer schoolId;

    private String schoolNm;

    private Integer tchrClass;

    private String tchrSbjct;

    private Integer authStatus;

    /**
     * Basic profile shared by every user kind.
     */
    @Data
    public static class UserBasic implements Serializable {

        private static final long serialVersionUID = 1L;

        private String nicknm;

        private String avatar;

        private String indvdlSgntr;

        private Integer gndr;

        private Date birthday;
    }
}
