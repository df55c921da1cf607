/*
 * Result of /upgradeInfo/info. isUpgrade and isMndtry are Boolean wrappers and may be null, so
 * unboxing them without a check can throw.
 */
package com.talrorel.api.common.response;

import lombok.Data;

/**
 * isMndtry marks a mandatory upgrade.
 */
@Data
public class UpgradeInfoResponse {

    private Boolean isUpgrade;

    private Boolean isMndtry;

    private String ver;

    private String url;

    private String memo;
}
