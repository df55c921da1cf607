/*
 * Groups app-level requests: the newest client version, a Rong token for the session's vendor
 * user, and the area list, each a signed GET delivering its result to the handler.
 */
package com.talrorel.teacher.common.api;

import com.talrorel.teacher.common.UserSessionManager;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

public final class SystemApi {
  public final void getNewestVersion(JsonCallback handler) {
    Map<String,String> params = new HashMap<String,String>();
    // appSrc, pltfrm and device are fixed values; nothing here varies them.
    params.put("appSrc", "2");
    params.put("pltfrm", "1");
    params.put("device", "1");

    OkHttpUtils.get().url(ApiClient.getInstance().buildUrl("/api/client/newestVersion"))
        .params(params)
        .headers(RequestSigner.getInstance().buildHeaders("/api/client/newestVersion"))
        .build()
        .execute(handler);
  }

  public static void getRongToken(String nick, String icon, JsonCallback handler) {
    Map<String,String> params = new HashMap<String,String>();
    // The id sent is the session's vendor user id, under the key userId; nickname and avatar are
    // forwarded unchanged.
    params.put("userId", "" + UserSessionManager.getInstance().getSession().getVendorUserId());
    params.put("nickname", nick);
    params.put("avatar", icon);

    OkHttpUtils.get().url(ApiClient.getInstance().buildUrl("/api/rong/getToken"))
        .params(params)
        .headers(RequestSigner.getInstance().buildHeaders("/api/rong/getToken"))
        .build()
        .execute(handler);
  }

  public final void getAreaList(JsonCallback handler) {
    // An empty map is passed; CityApi.getAreaList calls the same path without calling params.
    Map<String, String> params = new HashMap();
    OkHttpUtils.get().url(ApiClient.getInstance().buildUrl("/api/institution/common/getAreaList"))
        .params(params)
        .headers(RequestSigner.getInstance().buildHeaders("/api/institution/common/getAreaList"))
        .build()
        .execute(handler);
  }
}
