/*
 * Maps the /account paths. Login and register each take their own request type and return a
 * Session, while logout takes only the base request and returns nothing.
 */
package com.talrorel.api.common.interfaces;

import com.talrorel.api.common.request.LoginRequest;
import com.talrorel.api.common.request.RegisterRequest;
import com.talrorel.api.common.request.TalrorelRequest;
import com.talrorel.api.common.response.Session;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/account")
public interface IAccount {

    /**
     * No HTTP method is given, so Spring matches this path for any method.
     */
    @RequestMapping("/login")
    Session login(LoginRequest request) throws BusException;

    @RequestMapping("/register")
    Session register(RegisterRequest request) throws BusException;

    @RequestMapping("/logout")
    void logout(TalrorelRequest request) throws BusException;
}
