/*
 * Declares the student profile-edit call at /student/edit; failures surface as BusException. In
 * Spring's rules the type-level path prefixes the method's.
 */
package com.talrorel.api.stdnt.interfaces;

import com.talrorel.api.stdnt.request.EditStudentRequest;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/student")
public interface IStudent {

    @RequestMapping("/edit")
    void edit(EditStudentRequest request) throws BusException;
}
