/*
 * Result of /typicalFaq/listShared, wrapping TypicalFaqListSharedItem entries in items.
 */
package com.talrorel.api.common.response;

import java.util.List;

import lombok.Data;

@Data
public class TypicalFaqListSharedResponse {

    private List<TypicalFaqListSharedItem> items;
}
