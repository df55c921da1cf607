/*
 * Sends the teacher's class requests. Each method stamps the current session's teacher uuid as
 * tchrUuid, adds its own arguments as string params, and issues a GET or POST through OkHttpUtils
 * with headers signed for the same path. Results arrive only through the supplied JsonCallback;
 * nothing is returned or cached here. The session is read from UserSessionManager at call time, so
 * the uuid sent belongs to whatever session is current then.
 */
package com.talrorel.teacher.common.api;

import com.talrorel.teacher.common.UserSessionManager;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

public final class ClassApi {
  public static void getClsList(String status, int action, int startId, JsonCallback handler) {
    Map<String,String> params = new HashMap<String,String>();
    // The "" + prefix converts the uuid to text; a null value would be sent as the string "null".
    params.put("tchrUuid", "" + UserSessionManager.getInstance().getSession().getUuid());
    params.put("status", status);
    params.put("startId", String.valueOf(startId));
    // Pages are requested from startId with a fixed length of 15; action is passed through
    // unchanged.
    params.put("length", "15");
    params.put("action", String.valueOf(action));

    OkHttpUtils.get().url(ApiClient.getInstance().buildUrl("/api/teacher/cls/list"))
        .params(params)
        .headers(RequestSigner.getInstance().buildHeaders("/api/teacher/cls/list"))
        .build()
        .execute(handler);
  }

  public static void getClsPerDetail(long perId, JsonCallback handler) {
    Map<String,String> params = new HashMap<String,String>();
    params.put("tchrUuid", "" + UserSessionManager.getInstance().getSession().getUuid());
    params.put("perId", String.valueOf(perId));

    OkHttpUtils.get().url(ApiClient.getInstance().buildUrl("/api/teacher/clsPer/detail"))
        .params(params)
        .headers(RequestSigner.getInstance().buildHeaders("/api/teacher/clsPer/detail"))
        .build()
        .execute(handler);
  }

  public static void getClsDetail(long classId, JsonCallback handler) {
    Map<String,String> params = new HashMap<String,String>();
    params.put("tchrUuid", "" + UserSessionManager.getInstance().getSession().getUuid());
    params.put("classId", String.valueOf(classId));

    OkHttpUtils.get().url(ApiClient.getInstance().buildUrl("/api/teacher/cls/detail"))
        .params(params)
        .headers(RequestSigner.getInstance().buildHeaders("/api/teacher/cls/detail"))
        .build()
        .execute(handler);
  }

  /**
   * startTm and endTm are forwarded as given, with no format check here.
   */
  public static void getOnlineClsTimeTable(String startTm, String endTm, JsonCallback handler) {
    Map<String,String> params = new HashMap<String,String>();
    params.put("tchrUuid", "" + UserSessionManager.getInstance().getSession().getUuid());
    params.put("startTm", startTm);
    params.put("endTm", endTm);

    OkHttpUtils.get().url(ApiClient.getInstance().buildUrl("/api/teacher/onlineCls/timeTbl"))
        .params(params)
        .headers(RequestSigner.getInstance().buildHeaders("/api/teacher/onlineCls/timeTbl"))
        .build()
        .execute(handler);
  }

  /**
   * The only POST in this class; classId and courseId are converted with String.valueOf, while
   * perId is sent exactly as passed.
   */
  public static void checkinOnlineCls(int courseId, int classId, String perId, JsonCallback handler) {
    Map<String,String> params = new HashMap<String,String>();
    params.put("tchrUuid", "" + UserSessionManager.getInstance().getSession().getUuid());
    params.put("classId", String.valueOf(classId));
    params.put("courseId", String.valueOf(courseId));
    params.put("perId", perId);

    OkHttpUtils.post().url(ApiClient.getInstance().buildUrl("/api/teacher/onlineCls/checkin"))
        .params(params)
        .headers(RequestSigner.getInstance().buildHeaders("/api/teacher/onlineCls/checkin"))
        .build()
        .execute(handler);
  }
}
