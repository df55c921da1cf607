package com.talrorel.teacher.common.api;

import com.talrorel.teacher.common.UserSessionManager;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

public final class FaqApi {

  public static void getLectureList(JsonCallback handler) {
    Map<String,String> headers = new HashMap<String,String>();
    headers.put("tchrUuid", "" + UserSessionManager.getInstance().getSession().getUuid());
    headers.put("startId", "0");
    headers.put("length", "15");
    headers.put("action", "1");

    OkHttpUtils.get().url(ApiClient.getInstance().buildUrl("/api/teacher/aidTool/faq/list"))
        .params(headers)
        .headers(RequestSigner.getInstance().buildHeaders("/api/teacher/aidTool/faq/list"))
        .build()
        .execute(handler);
  }

  public static void loadFaqList(int action, int startId, JsonCallback handler) {
    Map<String,String> headers = new HashMap<String,String>();
    headers.put("tchrUuid", "" + UserSessionManager.getInstance().getSession().getUuid());
    headers.put("startId", String.valueOf(startId));
    headers.put("length", "15");
    headers.put("action", String.valueOf(action));

    OkHttpUtils.get().url(ApiClient.getInstance().buildUrl("/api/teacher/aidTool/faq/list"))
        .params(headers)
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
    Map<String,String> headers = new HashMap<String,String>();
    headers.put("tchrUuid", "" + UserSessionManager.getInstance().getSession().getUuid());
    headers.put("title", faqTitle);
    headers.put("qstnPctr", faqThumbPicture);
    headers.put("qstnCmmnt", faqQuestionContent);
    headers.put("ansJson", faqAnswers);
    headers.put("ansCmmnt", faqAnswerContent);

    OkHttpUtils.post().url(ApiClient.getInstance().buildUrl("/api/teacher/aidTool/faq/add"))
        .params(headers)
        .headers(RequestSigner.getInstance().buildHeaders("/api/teacher/aidTool/faq/add"))
        .build()
        .execute(handler);
  }

  public static void shareFaq(String faqIds, String classIds, JsonCallback handler) {
    Map<String,String> headers = new HashMap<String,String>();
    headers.put("tchrUuid", "" + UserSessionManager.getInstance().getSession().getUuid());
    headers.put("faqIds", faqIds);
    headers.put("classIds", classIds);

    OkHttpUtils.post().url(ApiClient.getInstance().buildUrl("/api/teacher/aidTool/faq/share"))
        .params(headers)
        .headers(RequestSigner.getInstance().buildHeaders("/api/teacher/aidTool/faq/share"))
        .build()
        .execute(handler);
  }

  public static void deleteFaq(String faqIds, JsonCallback handler) {
    Map<String,String> headers = new HashMap<String,String>();
    headers.put("tchrUuid", "" + UserSessionManager.getInstance().getSession().getUuid());
    headers.put("faqIds", faqIds);

    OkHttpUtils.post().url(ApiClient.getInstance().buildUrl("/api/teacher/aidTool/faq/del"))
        .params(headers)
        .headers(RequestSigner.getInstance().buildHeaders("/api/teacher/aidTool/faq/del"))
        .build()
        .execute(handler);
  }
}
