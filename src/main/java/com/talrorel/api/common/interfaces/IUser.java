package com.talrorel.api.common.interfaces;

import com.talrorel.api.common.request.QueryUserRequest;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@RequestMapping("/user")
public interface IUser {

    /** The user's type depends on the role asked for: callers set it with responseClz (Teacher, Student). */
    @RequestMapping(value = "/query", method = RequestMethod.GET)
    Object query(QueryUserRequest request) throws BusException;
}
