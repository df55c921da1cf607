/*
 * Request for the stdntClassPeriod list call, carrying a single Integer classId.
 */
package com.talrorel.api.common.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ClassPeriodListRequest extends TalrorelRequest {

    private Integer classId;
}
