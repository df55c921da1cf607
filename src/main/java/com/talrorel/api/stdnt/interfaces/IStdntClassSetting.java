/*
 * Maps one GET-only path, /stdntClassSetting/detail, which takes a StdntClassSettingDetailRequest
 * and returns a StdntClassSettingDetailResponse. Callers must catch or declare the checked
 * BusException.
 */
package com.talrorel.api.stdnt.interfaces;

import com.talrorel.api.stdnt.request.StdntClassSettingDetailRequest;
import com.talrorel.api.stdnt.response.StdntClassSettingDetailResponse;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@RequestMapping("/stdntClassSetting")
public interface IStdntClassSetting {

    @RequestMapping(value = "/detail", method = RequestMethod.GET)
    StdntClassSettingDetailResponse detail(StdntClassSettingDetailRequest request) throws BusException;
}
