/*
 * Request for /typicalFaq/detail, carrying one Integer faqId.
 */
package com.talrorel.api.common.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TypicalFaqDetailRequest extends TalrorelRequest {

    private Integer faqId;
}
