package com.talrorel.api.common.request;

import com.talrorel.common.enums.AppSrc;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * login true also logs the new account in and returns its session.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class RegisterRequest extends TalrorelRequest {

    private AppSrc appSrc;

    private String handshakeCode;

    private String mobile;

    private String password;

    private String validateCode;

    private String deviceID;

    private Boolean login;
}
