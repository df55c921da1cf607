package com.tencent.android.tpush;

import java.io.Serializable;

/**
 * Stand-in for the Tencent XG push SDK's XGPushRegisterResult (not served by any registry): the device
 * token and account of a registration, handed to XGPushBaseReceiver.onRegisterResult.
 */
public class XGPushRegisterResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String token;
    private final String account;

    XGPushRegisterResult(String token, String account) {
        this.token = token;
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + ", account=" + account + "]";
    }
}
