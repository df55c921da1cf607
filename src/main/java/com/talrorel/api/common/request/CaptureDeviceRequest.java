/*
 * Request for /device/capture, carrying devId, model and appVer as Strings alongside the inherited
 * session.
 */
package com.talrorel.api.common.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CaptureDeviceRequest extends TalrorelRequest {

    private String devId;

    private String model;

    private String appVer;
}
