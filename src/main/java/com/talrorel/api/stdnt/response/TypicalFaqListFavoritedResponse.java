/*
 * Response with no fields of its own; @Data still supplies equals, hashCode and toString.
 */
package com.talrorel.api.stdnt.response;

import lombok.Data;

@Data
public class TypicalFaqListFavoritedResponse {
}
