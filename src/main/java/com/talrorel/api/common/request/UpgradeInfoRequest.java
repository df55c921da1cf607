/*
 * Request for /upgradeInfo/info with appSrc, device and pltfrm as Integers and a ver String. Here
 * appSrc is an Integer, not the AppSrc enum that LoginRequest uses.
 */
package com.talrorel.api.common.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class UpgradeInfoRequest extends TalrorelRequest {

    private Integer appSrc;

    private Integer device;

    private Integer pltfrm;

    private String ver;
}
