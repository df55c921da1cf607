/*
 * Request naming, by classId, the class whose teacher-side detail is read.
 */
package com.talrorel.api.tchr.request;

import com.talrorel.api.common.request.TalrorelRequest;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TchrClassDetailRequest extends TalrorelRequest {

    private Integer classId;
}
