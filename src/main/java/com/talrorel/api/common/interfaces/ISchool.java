/*
 * Maps one GET-only path, /school/list, which takes a SimpleSchoolListRequest. It returns a bare
 * List of SimpleSchoolListResponse rather than a response object holding items.
 */
package com.talrorel.api.common.interfaces;

import com.talrorel.api.common.request.SimpleSchoolListRequest;
import com.talrorel.api.common.response.SimpleSchoolListResponse;
import com.talrorel.common.exception.BusException;

import java.util.List;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@RequestMapping("/school")
public interface ISchool {

    @RequestMapping(value = "/list", method = RequestMethod.GET)
    List<SimpleSchoolListResponse> list(SimpleSchoolListRequest request) throws BusException;
}
