/*
 * Request used by /aidTool list and delete, carrying a toolNm and a String ids.
 */
package com.talrorel.api.common.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AidToolRequest extends TalrorelRequest {

    private String toolNm;

    private String ids;
}
