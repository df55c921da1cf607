/*
 * Maps a single GET path, /appStartupInfo/adInfo, which takes a GetAdInfoRequest and returns a
 * GetAdInfoResponse. Unlike most interfaces in this package, it declares no checked BusException.
 */
package com.talrorel.api.common.interfaces;

import com.talrorel.api.common.request.GetAdInfoRequest;
import com.talrorel.api.common.response.GetAdInfoResponse;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@RequestMapping("/appStartupInfo")
public interface IAppStartupInfo {

    @RequestMapping(value = "/adInfo", method = RequestMethod.GET)
    GetAdInfoResponse getAdInfo(GetAdInfoRequest request);
}
