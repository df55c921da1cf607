/*
 * Maps the /thirdPartyAccount paths: login and register each take their own request type and both
 * answer with a Session.
 */
package com.talrorel.api.common.interfaces;

import com.talrorel.api.common.request.ThirdPartyLoginRequest;
import com.talrorel.api.common.request.ThirdPartyRegisterRequest;
import com.talrorel.api.common.response.Session;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/thirdPartyAccount")
public interface IThirdPartyAccount {

    /**
     * No HTTP method is named, so any method reaches either path.
     */
    @RequestMapping("/login")
    Session _3rdpLogin(ThirdPartyLoginRequest request) throws BusException;

    @RequestMapping("/register")
    Session _3rdpRegister(ThirdPartyRegisterRequest request) throws BusException;
}
