/*
 * Fetches a teacher's courses and the details of a single course through signed GET requests, with
 * one new BaseHttpClient per call.
 */
package com.talrorel.teacher.talrorel.common.network.talrorel;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class CourseHttpClient {
	
	/**
	 * Public, unlike the other path, so other classes can refer to it directly.
	 */
	public static final String TEACHERCOURSE = "/api/student/schoolbag/found/teacherCourse";
	private static final String COURESE_DEATIL = "/api/student/schoolbag/found/courseDetail";
	
    public void teacherCourseDetail(String uuid,AsyncHttpResponseHandler responseHandler) {
        AsyncHttpClient client = new BaseHttpClient();

        RequestParams params = new RequestParams();
        params.put("uuid", uuid);

        client.get(TEACHERCOURSE, params, responseHandler);
    }
       
    /**
     * uuid, userId and courseId all go in the query string; userId and courseId are ints.
     */
    public void courseDetail(String uuid,int userId,int courseId,AsyncHttpResponseHandler responseHandler) {
        AsyncHttpClient client = new BaseHttpClient();

        RequestParams params = new RequestParams();
        params.put("uuid", uuid);
        params.put("userId", userId); 
        params.put("courseId", courseId);

        client.get(COURESE_DEATIL, params, responseHandler);
    }

}
