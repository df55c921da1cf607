/*
 * Maps one GET-only path, /stdntClassTimer/get, which takes a GetClassTimerRequest holding a
 * classId. It returns a single ClassTimer directly rather than a list wrapper.
 */
package com.talrorel.api.stdnt.interfaces;

import com.talrorel.api.common.request.GetClassTimerRequest;
import com.talrorel.api.common.response.ClassTimer;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@RequestMapping("/stdntClassTimer")
public interface IStdntClassTimer {

    @RequestMapping(value = "/get", method = RequestMethod.GET)
    ClassTimer get(GetClassTimerRequest request) throws BusException;
}
