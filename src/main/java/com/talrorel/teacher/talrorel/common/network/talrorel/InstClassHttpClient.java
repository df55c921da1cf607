/*
 * Sends the teacher's class requests: listing classes, fetching lesson and class details, reading
 * a timetable for a time range, and checking in to a lesson. Each method builds a fresh
 * BaseHttpClient and RequestParams, adds the uuid read through UserInfoUtils under the key
 * tchrUuid, then adds its own arguments. It then fires an asynchronous request, GET everywhere
 * except check-in, and the caller's handler gets the reply. No state is kept between calls, so the
 * methods can be called in any order.
 */
package com.talrorel.teacher.talrorel.common.network.talrorel;

import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.vender.common.UserInfoUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class InstClassHttpClient {

    private static final String GET_INST_CLASS_LIST = "/api/teacher/cls/list";
    private static final String GET_INST_LESSON_DETAIL = "/api/teacher/clsPer/detail";
    private static final String GET_INST_CLASS_DETAIL = "/api/teacher/cls/detail";
    private static final String GET_INST_TIME_TABLE = "/api/teacher/onlineCls/timeTbl";
    private static final String CHECK_IN_LESSON = "/api/teacher/onlineCls/checkin";

    /**
     * The paging values action, startId and length are forwarded as given, with no range check.
     * All three are ints, so passing them in the wrong order still compiles and silently mislabels
     * them.
     */
    public void getInstClassList(String status, int action, int startId, int length, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        params.put("tchrUuid", UserInfoUtils.getUserInfo(TeacherApplication.getApplication().getApplicationContext()).getUuid());
        params.put("status", status);
        params.put("startId", startId);
        params.put("length", length);
        params.put("action", action);
        client.get(GET_INST_CLASS_LIST, params, asyncHttpResponseHandler);
    }

    public void getLessonDetail(long perId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        params.put("tchrUuid", UserInfoUtils.getUserInfo(TeacherApplication.getApplication().getApplicationContext()).getUuid());
        params.put("perId", perId);
        client.get(GET_INST_LESSON_DETAIL, params, asyncHttpResponseHandler);
    }

    public void getInstClassDetail(long classId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        params.put("tchrUuid", UserInfoUtils.getUserInfo(TeacherApplication.getApplication().getApplicationContext()).getUuid());
        params.put("classId", classId);
        client.get(GET_INST_CLASS_DETAIL, params, asyncHttpResponseHandler);
    }

    /**
     * startTime and endTime go out as the strings given, under the keys startTm and endTm, in
     * whatever format the caller built.
     */
    public void getTimeTable(String startTime, String endTime, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        params.put("tchrUuid", UserInfoUtils.getUserInfo(TeacherApplication.getApplication().getApplicationContext()).getUuid());
        params.put("startTm", startTime);
        params.put("endTm", endTime);
        client.get(GET_INST_TIME_TABLE, params, asyncHttpResponseHandler);
    }

    /**
     * The signature takes courseId before classId, and both are ints, so a swapped call still
     * compiles. The keys below are named, so the order of the put calls has no effect on what the
     * server reads.
     */
    public void checkinLesson(int courseId, int classId, long perId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        params.put("tchrUuid", UserInfoUtils.getUserInfo(TeacherApplication.getApplication().getApplicationContext()).getUuid());
        params.put("classId", classId);
        params.put("courseId", courseId);
        params.put("perId", perId);
        // This is the only request in this class sent by POST, so its parameters travel in the
        // form body rather than in the query string.
        client.post(CHECK_IN_LESSON, params, asyncHttpResponseHandler);
    }

}
