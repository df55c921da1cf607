/*
 * Maps one path, /handshake/hello, taking a HandshakeRequest and returning a HandshakeResponse. No
 * HTTP method is set, so any method matches.
 */
package com.talrorel.api.common.interfaces;

import com.talrorel.api.common.request.HandshakeRequest;
import com.talrorel.api.common.response.HandshakeResponse;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/handshake")
public interface IHandshake {

    @RequestMapping("/hello")
    HandshakeResponse hello(HandshakeRequest request) throws BusException;
}
