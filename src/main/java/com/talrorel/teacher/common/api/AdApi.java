/*
 * Fetches the scrolling ad list with one signed GET whose query carries appSrc fixed at "2"; the
 * response goes straight to the caller's JsonCallback.
 */
package com.talrorel.teacher.common.api;

import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

public final class AdApi {
  public final void getAdList(JsonCallback handler) {
    Map<String,String> params = new HashMap<String,String>();
    params.put("appSrc", "2");
    OkHttpUtils.get().url(ApiClient.getInstance().buildUrl("/api/common/getScrollAD"))
        .params(params)
        .headers(RequestSigner.getInstance().buildHeaders("/api/common/getScrollAD"))
        .build()
        .execute(handler);
  }
}
