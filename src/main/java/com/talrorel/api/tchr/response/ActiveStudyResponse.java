package com.talrorel.api.tchr.response;

import java.util.Date;

import lombok.Data;

/**
 * An active-study enrolment, with the fields it is enrolled with (IActiveStudy.doEnroll).
 */
@Data
public class ActiveStudyResponse {

    private Integer regId;

    private String uuid;

    private String mobile;

    private String name;

    private String school;

    private String subject;

    private Date insrtTmstmp;
}
