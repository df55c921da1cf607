/*
 * Request shared by /aidToolShare list, insert and delete. It has Integer id and classId, plus
 * String classIds, toolIds and toolNm.
 */
package com.talrorel.api.common.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AidToolShareRequest extends TalrorelRequest {

    private Integer id;

    private Integer classId;

    private String classIds;

    private String toolIds;

    private String toolNm;
}
