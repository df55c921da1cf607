/*
 * Declares /modifyClassPeriodTime/run, which sets new start and end times, in epoch milliseconds,
 * on one class period.
 */
package com.talrorel.api.tchr.interfaces;

import com.talrorel.api.tchr.request.ModifyClassPeriodTimeRequest;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/modifyClassPeriodTime")
public interface IModifyClassPeriodTime {

    @RequestMapping("/run")
    void run(ModifyClassPeriodTimeRequest request) throws BusException;
}
