/*
 * Profile fields sent to ITeacher.edit. It shares gndr, birthday, school and teaching fields with
 * EditTchrAuthRequest and adds avatar, nicknm, tchrNo and indvdlSgntr.
 */
package com.talrorel.api.tchr.request;

import com.talrorel.api.common.request.TalrorelRequest;
import com.talrorel.common.enums.Gender;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class EditTeacherRequest extends TalrorelRequest {

    private String avatar;

    private String nicknm;

    private String tchrNo;

    private String indvdlSgntr;

    private Gender gndr;

    /** Epoch milliseconds. */
    private Long birthday;

    private String ggrphyCd;

    private Integer schoolId;

    private String schoolNm;

    private Integer tchrClass;

    private String tchrSbjct;
}
