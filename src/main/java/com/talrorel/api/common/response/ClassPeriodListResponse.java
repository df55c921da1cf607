/*
 * Result of the stdntClassPeriod list call, wrapping ClassPeriod rows in classPeriodList.
 */
package com.talrorel.api.common.response;

import java.util.List;

import lombok.Data;

@Data
public class ClassPeriodListResponse {

    private List<ClassPeriod> classPeriodList;
}
