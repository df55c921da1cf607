/*
 * Maps one GET-only path, /waterMarkImage/get, which returns a WaterMarkResponse. Its
 * WaterMarkRequest carries no fields of its own beyond the inherited session.
 */
package com.talrorel.api.common.interfaces;

import com.talrorel.api.common.request.WaterMarkRequest;
import com.talrorel.api.common.response.WaterMarkResponse;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@RequestMapping("/waterMarkImage")
public interface IWaterMarkImage {

    @RequestMapping(value = "/get", method = RequestMethod.GET)
    WaterMarkResponse getWater(WaterMarkRequest request) throws BusException;
}
