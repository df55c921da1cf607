/*
 * Queries the student schoolbag found endpoints for a given teacher: their courses, one course's
 * detail, and a course's classes. Unlike the other request classes, the teacher uuid comes from
 * the caller and goes under the key uuid instead of being read from the session as tchrUuid; each
 * call is a signed GET answered through the handler.
 */
package com.talrorel.teacher.common.api;

import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

public final class SchoolbagApi {
	
	public static void getTeacherCourses(String tchrUuid, JsonCallback handler) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uuid", tchrUuid);

	    OkHttpUtils.get().url(ApiClient.getInstance().buildUrl("/api/student/schoolbag/found/teacherCourse"))
	    .params(params)
	    .headers(RequestSigner.getInstance().buildHeaders("/api/student/schoolbag/found/teacherCourse"))
	    .build()
	    .execute(handler);
	}

	/**
	 * userId and courseId are converted with String.valueOf, so zero or negative values are still
	 * sent as numbers.
	 */
	public static void getCourseDetail(String tchrUuid,
			int userId,
			int courseId,
			JsonCallback handler) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uuid", tchrUuid);
		params.put("userId", String.valueOf(userId));
		params.put("courseId", String.valueOf(courseId));

	    OkHttpUtils.get().url(ApiClient.getInstance().buildUrl("/api/student/schoolbag/found/courseDetail"))
	    .params(params)
	    .headers(RequestSigner.getInstance().buildHeaders("/api/student/schoolbag/found/courseDetail"))
	    .build()
	    .execute(handler);
	}
	
	public static void getClassList(String tchrUuid,
			int courseId,
			JsonCallback handler) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uuid", tchrUuid);
		params.put("courseId", String.valueOf(courseId));

	    OkHttpUtils.get().url(ApiClient.getInstance().buildUrl("/api/student/schoolbag/found/classList"))
	    .params(params)
	    .headers(RequestSigner.getInstance().buildHeaders("/api/student/schoolbag/found/classList"))
	    .build()
	    .execute(handler);
	}
}
