package com.talrorel.teacher.common.api;

import com.talrorel.teacher.common.UserSessionManager;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

public final class SystemApi {
  public final void getNewestVersion(JsonCallback handler) {
    Map<String,String> headers = new HashMap<String,String>();
    headers.put("appSrc", "2");
    headers.put("pltfrm", "1");
    headers.put("device", "1");

    OkHttpUtils.get().url(ApiClient.getInstance().buildUrl("/api/client/newestVersion"))
        .params(headers)
        .headers(RequestSigner.getInstance().buildHeaders("/api/client/newestVersion"))
        .build()
        .execute(handler);
  }

  public static void getRongToken(String nick, String icon, JsonCallback handler) {
    Map<String,String> headers = new HashMap<String,String>();
    headers.put("userId", "" + UserSessionManager.getInstance().getSession().getVendorUserId());
    headers.put("nickname", nick);
    headers.put("avatar", icon);

    OkHttpUtils.get().url(ApiClient.getInstance().buildUrl("/api/rong/getToken"))
        .params(headers)
        .headers(RequestSigner.getInstance().buildHeaders("/api/rong/getToken"))
        .build()
        .execute(handler);
  }

  public final void getAreaList(JsonCallback handler) {
    Map<String, String> headers = new HashMap();
    OkHttpUtils.get().url(ApiClient.getInstance().buildUrl("/api/institution/common/getAreaList"))
        .params(headers)
        .headers(RequestSigner.getInstance().buildHeaders("/api/institution/common/getAreaList"))
        .build()
        .execute(handler);
  }
}
