/*
 * Paging and search input for the own-FAQ list: an action code, a page length and a keyword.
 */
package com.talrorel.api.tchr.request;

import com.talrorel.api.common.request.TalrorelRequest;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TypicalFaqOwnListRequest extends TalrorelRequest {

    /** Paging action, see PagingConstants. */
    private Integer action;

    /**
     * Number of items per page.
     */
    private Integer length;

    private String keyword;
}
