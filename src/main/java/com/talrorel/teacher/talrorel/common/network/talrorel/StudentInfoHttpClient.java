/*
 * Requests a student's enrolled courses, filtered by a status list and paged by startId, length
 * and action, through a fresh client per call.
 */
package com.talrorel.teacher.talrorel.common.network.talrorel;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class StudentInfoHttpClient {

    private static final String STUDENT_COURSE_DETAIL = "/api/student/info/enrollcourses";

    /**
     * statusList is one string sent unchanged, and stdntUuid comes from the caller rather than
     * from stored user info. action, startId and length are all ints, so their order must be kept.
     */
    public void courseDetail(String stdntUuid, String statusList, int action, int startId, int length, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        params.put("stdntUuid", stdntUuid);
        params.put("statusList", statusList);
        params.put("startId", startId);
        params.put("action", action);
        params.put("length", length);
        client.get(STUDENT_COURSE_DETAIL, params, asyncHttpResponseHandler);
    }

}
