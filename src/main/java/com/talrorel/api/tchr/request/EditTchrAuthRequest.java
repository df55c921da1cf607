/*
 * Certification fields sent to ITeacher.teacherBindAgent. It holds the profile fields of
 * EditTeacherRequest plus uuid, realNm, positionNm, authCode, authStatus and authInfo. Every field
 * may be null.
 */
package com.talrorel.api.tchr.request;

import com.talrorel.api.common.request.TalrorelRequest;
import com.talrorel.common.enums.Gender;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class EditTchrAuthRequest extends TalrorelRequest {

    private String uuid;

    private String realNm;

    private String positionNm;

    private Gender gndr;

    /** Epoch milliseconds. */
    private Long birthday;

    private String ggrphyCd;

    private Integer schoolId;

    private String schoolNm;

    private Integer tchrClass;

    private String tchrSbjct;

    private String authCode;

    /**
     * A plain Integer code, not the AuthStatus enum; AuthStatus.PENDING's code is 3.
     */
    private Integer authStatus;

    private String authInfo;
}
