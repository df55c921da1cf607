/*
 * Teacher profile calls under /teacher: a plain edit, and a bindAgent call that carries
 * certification fields.
 */
package com.talrorel.api.tchr.interfaces;

import com.talrorel.api.tchr.request.EditTchrAuthRequest;
import com.talrorel.api.tchr.request.EditTeacherRequest;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/teacher")
public interface ITeacher {

    /**
     * Takes EditTeacherRequest, which has the profile fields but none of the uuid, realNm or auth
     * fields.
     */
    @RequestMapping("/edit")
    void edit(EditTeacherRequest request) throws BusException;

    /** Submits the teacher's certification. */
    @RequestMapping("/bindAgent")
    void teacherBindAgent(EditTchrAuthRequest request) throws BusException;
}
