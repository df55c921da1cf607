package com.talrorel.teacher.common.api;

import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

public final class AdApi {
  public final void getAdList(JsonCallback handler) {
    Map<String,String> headers = new HashMap<String,String>();
    headers.put("appSrc", "2");
    OkHttpUtils.get().url(ApiClient.getInstance().buildUrl("/api/common/getScrollAD"))
        .params(headers)
        .headers(RequestSigner.getInstance().buildHeaders("/api/common/getScrollAD"))
        .build()
        .execute(handler);
  }
}
