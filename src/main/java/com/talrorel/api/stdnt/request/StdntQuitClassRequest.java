/*
 * Request naming, by classId, the class the student leaves.
 */
package com.talrorel.api.stdnt.request;

import com.talrorel.api.common.request.TalrorelRequest;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class StdntQuitClassRequest extends TalrorelRequest {

    private Integer classId;
}
