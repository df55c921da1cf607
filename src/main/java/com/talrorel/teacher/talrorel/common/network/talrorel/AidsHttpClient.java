/*
 * Wraps the teaching-aid endpoints for FAQs, lectures and study methods. Each method builds a new
 * BaseHttpClient and fills RequestParams. It then sends a GET for reads or a POST for add, share
 * and delete, passing a relative path that BaseHttpClient turns into the full, signed URL. Most
 * methods add tchrUuid from the current user info; shareFaq takes it from the login info's user id
 * instead, and getStudyMethodDetail sends none. Results arrive only through the given handler. The
 * RequestHandle is discarded, so these calls cannot be cancelled from here.
 */
package com.talrorel.teacher.talrorel.common.network.talrorel;

import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.vender.common.UserInfoUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class AidsHttpClient {

	/**
	 * Relative paths. BaseHttpClient prepends the base URL and /talrorel_api by plain
	 * concatenation, so each path must start with a slash.
	 */
	private static final String GET_LECTURE_LIST = "/api/teacher/aidTool/faq/list";//讲义列表

	private static final String GET_FAQ_LIST = "/api/teacher/aidTool/faq/list";//FAQ列表

	private static final String GET_FAQ_BY_KEYWORDS = "/api/teacher/aidTool/faq/search";//FAQ以关键字方式查找搜索

	private static final String ADD_FAQ = "/api/teacher/aidTool/faq/add";//FAQ添加

	private static final String EDIT_FAQ = "/api/teacher/aidTool/faq/edit";//FAQ修改

	private static final String GET_STUDY_METHOD_LIST = "/api/teacher/aidTool/stdySttgy/list";//学习方法列表

	private static final String GET_STUDY_METHOD_BY_KEYWORDS = "/api/teacher/aidTool/stdySttgy/search";//学习方法以关键
																										// 字方式查找搜索

	private static final String GET_STUDY_METHOD_BY_TYPE = "/api/teacher/aidTool/stdySttgy/filterByType";//学习方法以type方式查找搜索

	private static final String GET_STUDY_METHOD_TYPE_LIST = "/api/teacher/aidTool/stdySttgy/listTypes";//学习方法type类别名称和个数

	private static final String SHARE_FAQ = "/api/teacher/aidTool/faq/share";//FAQspush

	private static final String DELETE_FAQ = "/api/teacher/aidTool/faq/del";//FAQ删除

	private static final String GET_FAQ_DETAIL = "/api/teacher/aidTool/faq/detail";//FAQ详情

	private static final String GET_STUDY_METHOD_DETAIL = "/api/teacher/aidTool/stdySttgy/detail";//学习方法详情

	/**
	 * Paged read: startId, length and action are forwarded unchanged as query parameters, together
	 * with the teacher id.
	 */
	public void getLectureList(int action, int startId, int length,
			AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient client = new BaseHttpClient();
		RequestParams params = new RequestParams();
		// The user info is read from the application context on every call, so the id reflects the
		// user stored at call time.
		params.put("tchrUuid", UserInfoUtils
				.getUserInfo(
						TeacherApplication.getApplication().getApplicationContext())
				.getUuid());
		params.put("startId", startId);
		params.put("length", length);
		params.put("action", action);

		client.get(GET_LECTURE_LIST, params, responseHandler);
	}

	/**
	 * Takes the same paging parameters as getLectureList and sends them to the FAQ list path.
	 */
	public void getFAQList(int action, int startId, int length,
			AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient client = new BaseHttpClient();
		RequestParams params = new RequestParams();
		params.put("tchrUuid", UserInfoUtils
				.getUserInfo(
						TeacherApplication.getApplication().getApplicationContext())
				.getUuid());
		params.put("startId", startId);
		params.put("length", length);
		params.put("action", action);

		client.get(GET_FAQ_LIST, params, responseHandler);
	}

	/**
	 * Sent as a POST, so the fields travel in the request body rather than the URL. All five
	 * strings are passed on as given.
	 */
	public void addFAQ(String title, String qstnPctr, String qstnCmmnt,
			String ansJson, String ansCmmnt,
			AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient client = new BaseHttpClient();
		RequestParams params = new RequestParams();
		params.put("tchrUuid", UserInfoUtils
				.getUserInfo(
						TeacherApplication.getApplication().getApplicationContext())
				.getUuid());
		params.put("title", title);
		params.put("qstnPctr", qstnPctr);
		params.put("qstnCmmnt", qstnCmmnt);
		params.put("ansJson", ansJson);
		params.put("ansCmmnt", ansCmmnt);
		client.post(ADD_FAQ, params, responseHandler);
	}

	/**
	 * faqIds and classIds are single strings passed through unchanged; any list format is set by
	 * the caller and the server. The teacher id here comes from getLoginInfo().getUserid(), not
	 * from getUserInfo().getUuid() as in the other methods.
	 */
	public void shareFaq(String faqIds, String classIds,
			AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient client = new BaseHttpClient();
		RequestParams params = new RequestParams();
		params.put("tchrUuid", UserInfoUtils
				.getLoginInfo(
						TeacherApplication.getApplication().getApplicationContext())
				.getUserid());
		params.put("faqIds", faqIds);
		params.put("classIds", classIds);
		client.post(SHARE_FAQ, params, responseHandler);
	}

	/**
	 * POST with the teacher id and faqIds; as in shareFaq, faqIds is one string.
	 */
	public void deleteFaq(String faqIds, AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient client = new BaseHttpClient();
		RequestParams params = new RequestParams();
		params.put("tchrUuid", UserInfoUtils
				.getUserInfo(TeacherApplication.getApplication().getApplicationContext())
				.getUuid());
		params.put("faqIds", faqIds);
		client.post(DELETE_FAQ, params, responseHandler);
	}

	/**
	 * Keyword search: title carries the search text and is sent with the paging parameters.
	 */
	public void getFaqByKeywords(String title, int action, int startId,
			int length, AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient client = new BaseHttpClient();
		RequestParams params = new RequestParams();
		params.put("tchrUuid", UserInfoUtils
				.getUserInfo(
						TeacherApplication.getApplication().getApplicationContext())
				.getUuid());
		params.put("title", title);
		params.put("startId", startId);
		params.put("length", length);
		params.put("action", action);

		client.get(GET_FAQ_BY_KEYWORDS, params, responseHandler);
	}

	/**
	 * faqId is an int here, while delete and share take their ids as strings.
	 */
	public void getFaqDetail(int faqId, AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient client = new BaseHttpClient();
		RequestParams params = new RequestParams();
		params.put("tchrUuid", UserInfoUtils
				.getUserInfo(
						TeacherApplication.getApplication().getApplicationContext())
				.getUuid());
		params.put("faqId", faqId);
		client.get(GET_FAQ_DETAIL, params, responseHandler);
	}

	/**
	 * Sends the same paging parameters as the FAQ list, for study methods.
	 */
	public void getStudyMethodList(int action, int startId, int length,
			AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient client = new BaseHttpClient();
		RequestParams params = new RequestParams();
		params.put("tchrUuid", UserInfoUtils
				.getUserInfo(
						TeacherApplication.getApplication().getApplicationContext())
				.getUuid());
		params.put("startId", startId);
		params.put("length", length);
		params.put("action", action);

		client.get(GET_STUDY_METHOD_LIST, params, responseHandler);
	}

	/**
	 * Title search over study methods, built the same way as getFaqByKeywords.
	 */
	public void getStudyMethodByKeywords(String title, int action, int startId,
			int length, AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient client = new BaseHttpClient();
		RequestParams params = new RequestParams();
		params.put("tchrUuid", UserInfoUtils
				.getUserInfo(
						TeacherApplication.getApplication().getApplicationContext())
				.getUuid());
		params.put("title", title);
		params.put("startId", startId);
		params.put("length", length);
		params.put("action", action);

		client.get(GET_STUDY_METHOD_BY_KEYWORDS, params, responseHandler);
	}

	/**
	 * Sends the same teacher id and paging parameters to the type-list path.
	 */
	public void getStudyMethodTypeList(int action, int startId, int length,
			AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient client = new BaseHttpClient();
		RequestParams params = new RequestParams();
		params.put("tchrUuid", UserInfoUtils
				.getUserInfo(
						TeacherApplication.getApplication().getApplicationContext())
				.getUuid());
		params.put("startId", startId);
		params.put("length", length);
		params.put("action", action);

		client.get(GET_STUDY_METHOD_TYPE_LIST, params, responseHandler);
	}

	/**
	 * shareType names the category to filter by; the paging parameters work as in the other list
	 * calls.
	 */
	public void getStudyMethodByType(String shareType, int action, int startId,
			int length, AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient client = new BaseHttpClient();
		RequestParams params = new RequestParams();
		params.put("tchrUuid", UserInfoUtils
				.getUserInfo(
						TeacherApplication.getApplication().getApplicationContext())
				.getUuid());
		params.put("shareType", shareType);
		params.put("startId", startId);
		params.put("length", length);
		params.put("action", action);

		client.get(GET_STUDY_METHOD_BY_TYPE, params, responseHandler);
	}

	/**
	 * Only stdyStgyId is sent; no teacher id is added.
	 */
	public void getStudyMethodDetail(String stdyStgyId,
			AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient client = new BaseHttpClient();
		RequestParams params = new RequestParams();
		params.put("stdyStgyId", stdyStgyId);

		client.get(GET_STUDY_METHOD_DETAIL, params, responseHandler);
	}
}
