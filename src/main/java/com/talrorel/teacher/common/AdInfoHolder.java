package com.talrorel.teacher.common;

import com.talrorel.api.common.response.GetAdInfoResponse;

/**
 * AdInfoResponse holder
 */
public final class AdInfoHolder {

    /**
     * Written by AdInfoCallback in the same package. It stays null until a non-null response
     * arrives.
     */
    GetAdInfoResponse adInfo;

    /**
     * Gets ad info
     * @return ad info
     */
    public GetAdInfoResponse getAdInfo() {
        return adInfo;
    }

    /**
     * INSTANCE is created when Holder is first used, not when AdInfoHolder loads.
     */
    static final class Holder {
        static AdInfoHolder INSTANCE = new AdInfoHolder();
    }
}
