/*
 * Result of /waterMarkImage/get, carrying a single watermarkParams String.
 */
package com.talrorel.api.common.response;

import lombok.Data;

@Data
public class WaterMarkResponse {

    private String watermarkParams;
}
