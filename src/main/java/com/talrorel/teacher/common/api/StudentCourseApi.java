/*
 * Lists the courses a given student has enrolled in, filtered by the caller's status list, and
 * delivers the JSON result through a JsonCallback.
 */
package com.talrorel.teacher.common.api;

import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 学生课程
 */
public final class StudentCourseApi {

    /**
     * 查询已报名的课程列表
     */
    public static void listEnrolledCourses(String studentUuid, String courseStatusList,
                                           JsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("stdntUuid", studentUuid);
        params.put("statusList", courseStatusList);
        // The student uuid comes from the caller, not the session; paging is fixed at startId 0,
        // action 1 and up to 999 rows in one request.
        params.put("startId", "0");
        params.put("action", "1");
        params.put("length", "999");

        final String URI = "/api/student/info/enrollcourses";
        OkHttpUtils.get()
                   .url(ApiClient.buildUrl(URI))
                   .params(params)
                   .headers(RequestSigner.buildHeaders(URI))
                   .build()
                   .execute(callback);
    }
}
