/*
 * Issues the FAQ requests of the teacher aid tool: listing pages, adding one entry, and sharing or
 * deleting by id strings. Each method builds a param map starting with the session's teacher uuid
 * as tchrUuid, then sends a signed GET for reads or a POST for changes, with every result going to
 * the caller's JsonCallback.
 */
package com.talrorel.teacher.common.api;

import com.talrorel.teacher.common.UserSessionManager;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

public final class FaqApi {

  /**
   * Equivalent to loadFaqList(1, 0, handler): same endpoint, startId "0", action "1" and length
   * "15".
   */
  public static void getLectureList(JsonCallback handler) {
    Map<String,String> params = new HashMap<String,String>();
    params.put("tchrUuid", "" + UserSessionManager.getInstance().getSession().getUuid());
    params.put("startId", "0");
    params.put("length", "15");
    params.put("action", "1");

    OkHttpUtils.get().url(ApiClient.getInstance().buildUrl("/api/teacher/aidTool/faq/list"))
        .params(params)
        .headers(RequestSigner.getInstance().buildHeaders("/api/teacher/aidTool/faq/list"))
        .build()
        .execute(handler);
  }

  /**
   * startId and action come from the caller, so paging moves by changing startId while length
   * stays at 15.
   */
  public static void loadFaqList(int action, int startId, JsonCallback handler) {
    Map<String,String> params = new HashMap<String,String>();
    params.put("tchrUuid", "" + UserSessionManager.getInstance().getSession().getUuid());
    params.put("startId", String.valueOf(startId));
    params.put("length", "15");
    params.put("action", String.valueOf(action));

    OkHttpUtils.get().url(ApiClient.getInstance().buildUrl("/api/teacher/aidTool/faq/list"))
        .params(params)
        .headers(RequestSigner.getInstance().buildHeaders("/api/teacher/aidTool/faq/list"))
        .build()
        .execute(handler);
  }

  public static void addFaq(String faqTitle,
      String faqThumbPicture,
      String faqQuestionContent,
      String faqAnswers,
      String faqAnswerContent,
      JsonCallback handler) {
    // The argument names differ from the wire keys: faqTitle goes as title, faqThumbPicture as
    // qstnPctr, faqQuestionContent as qstnCmmnt, faqAnswers as ansJson and faqAnswerContent as
    // ansCmmnt.
    Map<String,String> params = new HashMap<String,String>();
    params.put("tchrUuid", "" + UserSessionManager.getInstance().getSession().getUuid());
    params.put("title", faqTitle);
    params.put("qstnPctr", faqThumbPicture);
    params.put("qstnCmmnt", faqQuestionContent);
    params.put("ansJson", faqAnswers);
    params.put("ansCmmnt", faqAnswerContent);

    OkHttpUtils.post().url(ApiClient.getInstance().buildUrl("/api/teacher/aidTool/faq/add"))
        .params(params)
        .headers(RequestSigner.getInstance().buildHeaders("/api/teacher/aidTool/faq/add"))
        .build()
        .execute(handler);
  }

  /**
   * faqIds and classIds are single strings passed through as is; any list format is left to the
   * caller and the server.
   */
  public static void shareFaq(String faqIds, String classIds, JsonCallback handler) {
    Map<String,String> params = new HashMap<String,String>();
    params.put("tchrUuid", "" + UserSessionManager.getInstance().getSession().getUuid());
    params.put("faqIds", faqIds);
    params.put("classIds", classIds);

    OkHttpUtils.post().url(ApiClient.getInstance().buildUrl("/api/teacher/aidTool/faq/share"))
        .params(params)
        .headers(RequestSigner.getInstance().buildHeaders("/api/teacher/aidTool/faq/share"))
        .build()
        .execute(handler);
  }

  /**
   * Uses the same id string form as shareFaq, sent to the del endpoint.
   */
  public static void deleteFaq(String faqIds, JsonCallback handler) {
    Map<String,String> params = new HashMap<String,String>();
    params.put("tchrUuid", "" + UserSessionManager.getInstance().getSession().getUuid());
    params.put("faqIds", faqIds);

    OkHttpUtils.post().url(ApiClient.getInstance().buildUrl("/api/teacher/aidTool/faq/del"))
        .params(params)
        .headers(RequestSigner.getInstance().buildHeaders("/api/teacher/aidTool/faq/del"))
        .build()
        .execute(handler);
  }
}
