/*
 * Profile fields sent to IStudent.edit. Each field is a reference type and so may be null when the
 * client leaves it unset. callSuper=true makes Lombok's equals and hashCode also cover the
 * inherited base fields.
 */
package com.talrorel.api.stdnt.request;

import com.talrorel.api.common.request.TalrorelRequest;
import com.talrorel.common.enums.Gender;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class EditStudentRequest extends TalrorelRequest {

    private String avatar;

    private Long birthday;

    private String ggrphyCd;

    private Gender gndr;

    private String indvdlSgntr;

    private String nicknm;

    private String qq;

    private String schoolNm;

    private Integer stdntClass;

    private String wechat;

    private String stdntNo;
}
