/*
 * Maps the /class paths: /share takes a ShareClassRequest and returns a ShareClassResponse, and
 * /stdntJoin takes a ClassStdntJoinRequest and returns nothing.
 */
package com.talrorel.api.common.interfaces;

import com.talrorel.api.common.request.ClassStdntJoinRequest;
import com.talrorel.api.common.request.ShareClassRequest;
import com.talrorel.api.common.response.ShareClassResponse;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/class")
public interface IClass {

    @RequestMapping("/share")
    ShareClassResponse share(ShareClassRequest request) throws BusException;

    /**
     * No HTTP method is named, so any method reaches this path.
     */
    @RequestMapping("/stdntJoin")
    void stdntJoin(ClassStdntJoinRequest request) throws BusException;
}
