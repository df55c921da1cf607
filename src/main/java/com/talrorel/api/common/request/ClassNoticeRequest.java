/*
 * Request for every /classNotice call, holding an id, classId, title and cntnt in one shape.
 */
package com.talrorel.api.common.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ClassNoticeRequest extends TalrorelRequest {

    private Integer id;

    private Integer classId;

    private String title;

    private String cntnt;
}
