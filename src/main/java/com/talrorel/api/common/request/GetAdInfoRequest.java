/*
 * Request for /appStartupInfo/adInfo, carrying an AppSrc enum value alongside the inherited
 * session.
 */
package com.talrorel.api.common.request;

import com.talrorel.common.enums.AppSrc;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class GetAdInfoRequest extends TalrorelRequest {

    private AppSrc appSrc;
}
