/*
 * Maps one path, /device/capture, which takes a CaptureDeviceRequest, returns nothing and accepts
 * any HTTP method.
 */
package com.talrorel.api.common.interfaces;

import com.talrorel.api.common.request.CaptureDeviceRequest;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/device")
public interface IDevice {

    @RequestMapping("/capture")
    void capture(CaptureDeviceRequest request) throws BusException;
}
