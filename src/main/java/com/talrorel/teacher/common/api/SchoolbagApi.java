package com.talrorel.teacher.common.api;

import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

public final class SchoolbagApi {
	
	public static void getTeacherCourses(String tchrUuid, JsonCallback handler) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("uuid", tchrUuid);

	    OkHttpUtils.get().url(ApiClient.getInstance().buildUrl("/api/student/schoolbag/found/teacherCourse"))
	    .params(headers)
	    .headers(RequestSigner.getInstance().buildHeaders("/api/student/schoolbag/found/teacherCourse"))
	    .build()
	    .execute(handler);
	}

	public static void getCourseDetail(String tchrUuid,
			int id,
			int category,
			JsonCallback handler) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("uuid", tchrUuid);
		headers.put("userId", String.valueOf(id));
		headers.put("courseId", String.valueOf(category));

	    OkHttpUtils.get().url(ApiClient.getInstance().buildUrl("/api/student/schoolbag/found/courseDetail"))
	    .params(headers)
	    .headers(RequestSigner.getInstance().buildHeaders("/api/student/schoolbag/found/courseDetail"))
	    .build()
	    .execute(handler);
	}
	
	public static void getClassList(String tchrUuid,
			int category,
			JsonCallback handler) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("uuid", tchrUuid);
		headers.put("courseId", String.valueOf(category));

	    OkHttpUtils.get().url(ApiClient.getInstance().buildUrl("/api/student/schoolbag/found/classList"))
	    .params(headers)
	    .headers(RequestSigner.getInstance().buildHeaders("/api/student/schoolbag/found/classList"))
	    .build()
	    .execute(handler);
	}
}
