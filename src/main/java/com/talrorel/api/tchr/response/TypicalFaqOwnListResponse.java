/*
 * Wraps the TypicalFaqOwnListItem rows of one page.
 */
package com.talrorel.api.tchr.response;

import java.util.List;

import lombok.Data;

@Data
public class TypicalFaqOwnListResponse {

    private List<TypicalFaqOwnListItem> items;
}
