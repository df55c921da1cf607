/*
 * Maps one GET-only path, /upgradeInfo/info, taking an UpgradeInfoRequest and returning an
 * UpgradeInfoResponse. No BusException is declared, so only unchecked failures can escape.
 */
package com.talrorel.api.common.interfaces;

import com.talrorel.api.common.request.UpgradeInfoRequest;
import com.talrorel.api.common.response.UpgradeInfoResponse;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@RequestMapping("/upgradeInfo")
public interface IUpgradeInfo {

    @RequestMapping(value = "/info", method = RequestMethod.GET)
    UpgradeInfoResponse upgradeInfo(UpgradeInfoRequest request);
}
