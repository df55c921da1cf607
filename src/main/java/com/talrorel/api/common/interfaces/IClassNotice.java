/*
 * Maps the /classNotice paths: a GET-only /list returning a ClassNoticeListResponse, an /add
 * returning a ClassNoticeInfo and a /delete returning nothing. All three take ClassNoticeRequest.
 */
package com.talrorel.api.common.interfaces;

import com.talrorel.api.common.request.ClassNoticeRequest;
import com.talrorel.api.common.response.ClassNoticeInfo;
import com.talrorel.api.common.response.ClassNoticeListResponse;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@RequestMapping("/classNotice")
public interface IClassNotice {

    @RequestMapping(value = "/list", method = RequestMethod.GET)
    ClassNoticeListResponse getClassNoticeList(ClassNoticeRequest request) throws BusException;

    /**
     * Add and delete name no HTTP method, so Spring matches them for any method. The shared
     * request type carries both id and classId.
     */
    @RequestMapping("/add")
    ClassNoticeInfo addClassNotice(ClassNoticeRequest request) throws BusException;

    @RequestMapping("/delete")
    void deleteClassNotice(ClassNoticeRequest request) throws BusException;
}
