/*
 * Enrolment details sent to IActiveStudy.doEnroll: a regId, uuid, contact and school fields, and
 * an insert time as a java.util.Date.
 */
package com.talrorel.api.tchr.request;

import com.talrorel.api.common.request.TalrorelRequest;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ActiveStudyRequest extends TalrorelRequest {

    private Integer regId;

    private String uuid;

    private String mobile;

    private String name;

    private String school;

    private String subject;

    private Date insrtTmstmp;
}
