/*
 * Creates the shared OkHttp client once and installs it in OkHttpUtils, which every request in
 * this package goes through, and turns endpoint paths into full URLs.
 */
package com.talrorel.teacher.common.api;

import com.talrorel.sdk.utils.ServerUrls;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.TeacherApplication;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.cookie.CookieJarImpl;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class ApiClient {
  /**
   * Runs when the holder builds the singleton on the first getInstance call: logs with an app name
   * and version tag, times out connects after 5 seconds, and keeps cookies persisted via the
   * application context.
   */
  public ApiClient() {
    OkHttpClient okHttpClient = null;
    try {
      // TLS uses the platform's default certificate validation
      okHttpClient = new OkHttpClient.Builder()
          .addInterceptor(new LoggerInterceptor(CommonUtils.getAppName() + "_" + CommonUtils.getAppVersion()))
          .connectTimeout(5000L, TimeUnit.MILLISECONDS)
          .cookieJar(new CookieJarImpl(new PersistentCookieStore(
              TeacherApplication.getInstance().getApplicationContext())))
          .build();
    } catch (Exception e) {
      e.printStackTrace();
    }
    OkHttpUtils.initClient(okHttpClient);
  }

  static final class ApiClientHolder {
    public static final ApiClient INSTANCE = new ApiClient();
  }

  public static final ApiClient getInstance() {
    return ApiClientHolder.INSTANCE;
  }

  /**
   * Puts the path after the /talrorel_api segment, the same prefix RequestSigner signs, so callers
   * pass one identical path to both.
   */
  public static String buildUrl(String path) {
    return ServerUrls.rewrite("https://api2.coursehub.example/talrorel_api" + path);
  }
}
