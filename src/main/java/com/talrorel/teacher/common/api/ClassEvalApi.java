/*
 * Requests the evaluations received by the teacher in the current session, reading its uuid from
 * UserSessionManager and delivering the JSON result through the caller's JsonCallback.
 */
package com.talrorel.teacher.common.api;

import com.talrorel.teacher.common.UserSessionManager;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 学生评价
 *
 */
public final class ClassEvalApi {

    /**
     * 查询当前老师收到的评价列表
     *
     * @param callback JsonCallback
     */
    public static void listByTeacher(JsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", "" + UserSessionManager.getInstance().getSession().getUuid());
        // A fixed single request: action 0, startId 0 and at most 100 rows, with no paging
        // parameters open to callers.
        params.put("action", "0");
        params.put("startId", "0");
        params.put("length", "100");

        final String URI = "/api/teacher/cls/eval/listByTeacher";
        OkHttpUtils.get()
                .url(ApiClient.buildUrl(URI))
                .params(params)
                .headers(RequestSigner.buildHeaders(URI))
                .build()
                .execute(callback);
    }

}
