/*
 * Result of /aidToolShare/list, wrapping AidToolShareInfo entries in items.
 */
package com.talrorel.api.common.response;

import java.util.List;

import lombok.Data;

@Data
public class AidToolShareListResponse {

    private List<AidToolShareInfo> items;
}
