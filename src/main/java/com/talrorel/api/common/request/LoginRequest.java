/*
 * Request for /account/login with an AppSrc, handshakeCode, mobile, password and deviceID. Because
 * callSuper is true, equality also compares the inherited session.
 */
package com.talrorel.api.common.request;

import com.talrorel.common.enums.AppSrc;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class LoginRequest extends TalrorelRequest {

    private AppSrc appSrc;

    private String handshakeCode;

    private String mobile;

    private String password;

    private String deviceID;
}
