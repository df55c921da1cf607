package com.talrorel.teacher.common.api;

import com.talrorel.teacher.common.UserSessionManager;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

public final class ClassApi {
  public static void getClsList(String startTm, int action, int startId, JsonCallback handler) {
    Map<String,String> headers = new HashMap<String,String>();
    headers.put("tchrUuid", "" + UserSessionManager.getInstance().getSession().getUuid());
    headers.put("status", startTm);
    headers.put("startId", String.valueOf(startId));
    headers.put("length", "15");
    headers.put("action", String.valueOf(action));

    OkHttpUtils.get().url(ApiClient.getInstance().buildUrl("/api/teacher/cls/list"))
        .params(headers)
        .headers(RequestSigner.getInstance().buildHeaders("/api/teacher/cls/list"))
        .build()
        .execute(handler);
  }

  public static void getClsPerDetail(long perId, JsonCallback handler) {
    Map<String,String> headers = new HashMap<String,String>();
    headers.put("tchrUuid", "" + UserSessionManager.getInstance().getSession().getUuid());
    headers.put("perId", String.valueOf(perId));

    OkHttpUtils.get().url(ApiClient.getInstance().buildUrl("/api/teacher/clsPer/detail"))
        .params(headers)
        .headers(RequestSigner.getInstance().buildHeaders("/api/teacher/clsPer/detail"))
        .build()
        .execute(handler);
  }

  public static void getClsDetail(long perId, JsonCallback handler) {
    Map<String,String> headers = new HashMap<String,String>();
    headers.put("tchrUuid", "" + UserSessionManager.getInstance().getSession().getUuid());
    headers.put("classId", String.valueOf(perId));

    OkHttpUtils.get().url(ApiClient.getInstance().buildUrl("/api/teacher/cls/detail"))
        .params(headers)
        .headers(RequestSigner.getInstance().buildHeaders("/api/teacher/cls/detail"))
        .build()
        .execute(handler);
  }

  public static void getOnlineClsTimeTable(String startTm, String endTm, JsonCallback handler) {
    Map<String,String> headers = new HashMap<String,String>();
    headers.put("tchrUuid", "" + UserSessionManager.getInstance().getSession().getUuid());
    headers.put("startTm", startTm);
    headers.put("endTm", endTm);

    OkHttpUtils.get().url(ApiClient.getInstance().buildUrl("/api/teacher/onlineCls/timeTbl"))
        .params(headers)
        .headers(RequestSigner.getInstance().buildHeaders("/api/teacher/onlineCls/timeTbl"))
        .build()
        .execute(handler);
  }

  public static void checkinOnlineCls(int classId, int courseId, String action, JsonCallback handler) {
    Map<String,String> headers = new HashMap<String,String>();
    headers.put("tchrUuid", "" + UserSessionManager.getInstance().getSession().getUuid());
    headers.put("classId", String.valueOf(courseId));
    headers.put("courseId", String.valueOf(classId));
    headers.put("perId", action);

    OkHttpUtils.post().url(ApiClient.getInstance().buildUrl("/api/teacher/onlineCls/checkin"))
        .params(headers)
        .headers(RequestSigner.getInstance().buildHeaders("/api/teacher/onlineCls/checkin"))
        .build()
        .execute(handler);
  }
}
