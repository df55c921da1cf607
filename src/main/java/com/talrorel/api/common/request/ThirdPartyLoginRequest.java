/*
 * Request for /thirdPartyAccount/login. It shares AppSrc, handshakeCode and deviceID with
 * LoginRequest, but has openID, accessToken and an OauthType where LoginRequest has mobile and
 * password.
 */
package com.talrorel.api.common.request;

import com.talrorel.common.enums.AppSrc;
import com.talrorel.common.enums.OauthType;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ThirdPartyLoginRequest extends TalrorelRequest {

    private AppSrc appSrc;

    private String handshakeCode;

    private String deviceID;

    private String openID;

    private String accessToken;

    private OauthType oauthType;
}
