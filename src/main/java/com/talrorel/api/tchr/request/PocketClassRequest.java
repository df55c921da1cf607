/*
 * Shared by ITchrPocketClass.add and detail, so a call may leave some of these fields null.
 */
package com.talrorel.api.tchr.request;

import com.talrorel.api.common.request.TalrorelRequest;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class PocketClassRequest extends TalrorelRequest {

    private Integer classId;

    private String classNm;

    private String coursePictr;

    private Integer grade;

    private String sbjct;
}
