/*
 * Two signed GET requests for area data, without query parameters, each using the same endpoint
 * path for the URL and for the signature headers.
 */
package com.talrorel.teacher.common.api;

import com.zhy.http.okhttp.OkHttpUtils;

public final class CityApi {

  public final void getCityAreas(JsonCallback handler) {
    OkHttpUtils.get().url(ApiClient.getInstance().buildUrl("/api/institution/common/getAllAreas"))
        .headers(RequestSigner.getInstance().buildHeaders("/api/institution/common/getAllAreas"))
        .build()
        .execute(handler);
  }

  /**
   * Hits the same path as SystemApi.getAreaList.
   */
  public final void getAreaList(JsonCallback handler) {
    OkHttpUtils.get().url(ApiClient.getInstance().buildUrl("/api/institution/common/getAreaList"))
        .headers(RequestSigner.getInstance().buildHeaders("/api/institution/common/getAreaList"))
        .build()
        .execute(handler);
  }
}
