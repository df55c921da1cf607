package com.talrorel.api.common.request;

import com.talrorel.common.enums.OauthType;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * opType is the SMS purpose; 5 (teacher registration) also takes oauthType.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SendSmsRequest extends TalrorelRequest {

    private Integer appSrc;

    private String mobile;

    private Integer opType;

    private OauthType oauthType;
}
