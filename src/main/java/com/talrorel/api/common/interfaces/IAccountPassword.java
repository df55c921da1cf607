/*
 * Maps one path, /accountPassword/reset, which takes a ResetPwdRequest, returns nothing and may
 * throw BusException.
 */
package com.talrorel.api.common.interfaces;

import com.talrorel.api.common.request.ResetPwdRequest;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/accountPassword")
public interface IAccountPassword {

    @RequestMapping("/reset")
    void reset(ResetPwdRequest request) throws BusException;
}
