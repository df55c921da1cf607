/*
 * Handles the reply to an ad info request. A non-null GetAdInfoResponse is stored on the given
 * AdInfoHolder, and its picture URL is saved to AppPreferences. A null reply clears both the saved
 * picture URL and the saved web URL.
 */
package com.talrorel.teacher.common;

import android.content.Context;
import android.text.TextUtils;

import com.talrorel.api.common.response.GetAdInfoResponse;
import com.talrorel.teacher.net.ResponseCallback;

import okhttp3.Call;

/**
 * Get ad info callback
 */
final class AdInfoCallback extends ResponseCallback {

    final AdInfoHolder holder;

    AdInfoCallback(AdInfoHolder holder, String endpoint, Context context) {
        super(endpoint, context);
        this.holder = holder;
    }

    @Override
    public void onResponse(Object obj, int i) {
        GetAdInfoResponse adInfo = (GetAdInfoResponse) obj;
        if (adInfo != null) {
            holder.adInfo = adInfo;
            AppPreferences.PreferencesHolder.instance.setAdUrl(adInfo.getAdPctrUrl());
            // An empty redirect URL leaves the previously saved web URL in place rather than
            // overwriting it.
            if (!TextUtils.isEmpty(adInfo.getAdRedirectUrl())) {
                AppPreferences.PreferencesHolder.instance.setAdWebUrl(adInfo.getAdRedirectUrl());
            }
        } else {
            AppPreferences.PreferencesHolder.instance.setAdUrl("");
            AppPreferences.PreferencesHolder.instance.setAdWebUrl("");
        }
    }

    @Override
    public void onError(Call call, Exception e, int i) {
        super.onError(call, e, i);
    }
}
