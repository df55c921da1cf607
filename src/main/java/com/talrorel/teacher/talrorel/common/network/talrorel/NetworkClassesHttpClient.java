/*
 * Covers a teacher's network classes: listing, adding and deleting classes, reading class details,
 * students, evaluations and FAQs, searching and deleting FAQs, handling students' questions,
 * checking bind status and setting a class notice flag. Every method creates its own
 * BaseHttpClient and RequestParams, so no parameters carry over between calls, and passes the
 * caller's handler to an asynchronous get or post. Only getNetworkClassList, addNetworkClass,
 * getTeacherStatus and setNotice read the uuid through UserInfoUtils and send it as tchrUuid. The
 * others send just the values passed in. The list calls share one paging shape of startId, length
 * and action, forwarded unchecked.
 */
package com.talrorel.teacher.talrorel.common.network.talrorel;

import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.vender.common.UserInfoUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class NetworkClassesHttpClient {

    private static final String GET_NETWORK_CLASS_FAQ_LIST = "/api/teacher/netCls/faq/list";
    private static final String GET_NETWORK_CLASS_LIST = "/api/teacher/netCls/list";
    private static final String ADD_NETWORK_CLASS = "/api/teacher/netCls/add";
    private static final String GET_NETWORK_CLASS_DETAIL = "/api/teacher/cls/detail";
    private static final String GET_NETWORK_CLASS_EVAL_LIST = "/api/teacher/cls/eval/list";
    private static final String GET_NETWORK_CLASS_STUDENT_LIST = "/api/teacher/netCls/stdnt/list";
    private static final String GET_STUDENT_DETAIL = "/api/teacher/netCls/stdnt/detail";
    private static final String SEARCH_FAQ_IN_NETWORK_CLASS = "/api/teacher/netCls/faq/search";
    private static final String DELETE_FAQ_IN_NETWORK_CLASS = "/api/teacher/netCls/faq/del";
    private static final String GET_STUDENTS_QUESTION_LIST = "/api/teacher/netCls/quiz/list";
    private static final String GET_STUDENTS_QUESTION_DETAIL = "/api/teacher/netCls/quiz/detail";
    private static final String RESOLVE_STUDENTS_QUESTION = "/api/teacher/netCls/quiz/rslv";
    private static final String DELETE_NETWORK_CLASS = "/api/teacher/netCls/del";
    private static final String GET_TEACHER_STATUS = "/api/teacher/netCls/bindStat";
    private static final String SET_NOTICE = "/api/teacher/cls/setnotice";

    /**
     * inProgress is an int forwarded as given. action, startId and length follow it as ints in
     * that order, and the keys below are named, so their put order does not matter.
     */
    public void getNetworkClassList(int inProgress, int action, int startId, int length, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        params.put("tchrUuid", UserInfoUtils.getUserInfo(TeacherApplication.getApplication().getApplicationContext()).getUuid());
        params.put("inProgress", inProgress);
        params.put("startId", startId);
        params.put("length", length);
        params.put("action", action);
        client.get(GET_NETWORK_CLASS_LIST, params, asyncHttpResponseHandler);
    }

    /**
     * All thirteen fields are forwarded without checks. grade, area, netClassAmt and
     * stdntNmbrLmttn are ints and the rest are strings, so startDt, endDt and coursePictr arrive
     * in whatever format the caller built.
     */
    public void addNetworkClass(String coursePictr, String courseNm, String classNm, int grade, String sbjct,
                                int area, String startDt, String endDt, int netClassAmt, int stdntNmbrLmttn,
                                String suitblStdnt, String intro, String cmmnt, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        params.put("tchrUuid", UserInfoUtils.getUserInfo(TeacherApplication.getApplication().getApplicationContext()).getUuid());
        params.put("coursePictr", coursePictr);
        params.put("courseNm", courseNm);
        params.put("classNm", classNm);
        params.put("grade", grade);
        params.put("sbjct", sbjct);
        params.put("area", area);
        params.put("startDt", startDt);
        params.put("endDt", endDt);
        params.put("netClassAmt", netClassAmt);
        params.put("stdntNmbrLmttn", stdntNmbrLmttn);
        params.put("suitblStdnt", suitblStdnt);
        params.put("intro", intro);
        params.put("cmmnt", cmmnt);

        // Posted, so all these values go in the form body rather than in the URL query.
        client.post(ADD_NETWORK_CLASS, params, asyncHttpResponseHandler);
    }

    /**
     * Sends only classId, with no tchrUuid, as a GET.
     */
    public void getNetworkClassDetail(int classId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        params.put("classId", classId);
        client.get(GET_NETWORK_CLASS_DETAIL, params, asyncHttpResponseHandler);
    }

    public void getNetworkClassStudentList(int classId, int action, int startId, int length, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        params.put("classId", classId);
        params.put("startId", startId);
        params.put("length", length);
        params.put("action", action);
        client.get(GET_NETWORK_CLASS_STUDENT_LIST, params, asyncHttpResponseHandler);
    }

    /**
     * Both the student uuid and the numeric student id are sent, by POST, so they travel in the
     * form body.
     */
    public void getStudentDetail(String stdntUuid, int stdntId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        params.put("stdntUuid", stdntUuid);
        params.put("stdntId", stdntId);
        client.post(GET_STUDENT_DETAIL, params, asyncHttpResponseHandler);
    }

    /**
     * Takes classId, action, startId and length in that order, like the student, question and
     * evaluation list calls.
     */
    public void getNetworkClassFaqList(int classId, int action, int startId, int length, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        params.put("classId", classId);
        params.put("startId", startId);
        params.put("length", length);
        params.put("action", action);
        client.get(GET_NETWORK_CLASS_FAQ_LIST, params, asyncHttpResponseHandler);
    }

    /**
     * The argument order differs from the other list calls: here it is startId, length, action,
     * while they take action, startId, length. All are ints, so a call copied from a sibling
     * compiles but mislabels the values.
     */
    public void searchFaqInNetworkClass(String title, int classId, int startId, int length, int action, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        params.put("title", title);
        params.put("classId", classId);
        params.put("startId", startId);
        params.put("length", length);
        params.put("action", action);
        client.get(SEARCH_FAQ_IN_NETWORK_CLASS, params, asyncHttpResponseHandler);
    }

    /**
     * faqIds is one string sent as is; how several ids are joined inside it is left to the caller.
     */
    public void deleteFaqInNetworkClass(int classId, String faqIds, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        params.put("faqIds", faqIds);
        params.put("classId", classId);
        client.post(DELETE_FAQ_IN_NETWORK_CLASS, params, asyncHttpResponseHandler);
    }

    public void getStudentsQuestionList(int classId, int action, int startId, int length, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        params.put("classId", classId);
        params.put("startId", startId);
        params.put("length", length);
        params.put("action", action);
        client.get(GET_STUDENTS_QUESTION_LIST, params, asyncHttpResponseHandler);
    }

    /**
     * qzId selects the question, and it is the same id that resolveStudentsQuestion posts.
     */
    public void getStudentsQuestionDetail(int qzId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        params.put("qzId", qzId);
        client.get(GET_STUDENTS_QUESTION_DETAIL, params, asyncHttpResponseHandler);
    }

    /**
     * Posts only qzId, with no class or teacher id.
     */
    public void resolveStudentsQuestion(int qzId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        params.put("qzId", qzId);
        client.post(RESOLVE_STUDENTS_QUESTION, params, asyncHttpResponseHandler);
    }

    public void getNetworkClassEvalList(int classId, int action, int startId, int length, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        params.put("classId", classId);
        params.put("startId", startId);
        params.put("length", length);
        params.put("action", action);
        client.get(GET_NETWORK_CLASS_EVAL_LIST, params, asyncHttpResponseHandler);
    }

    /**
     * classIds is a single string sent unchanged, so its format is set entirely by the caller.
     */
    public void deleteNetworkClass(String classIds, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        params.put("classIds", classIds);
        client.post(DELETE_NETWORK_CLASS, params, asyncHttpResponseHandler);
    }

    /**
     * Sends only tchrUuid, and the reply goes straight to the handler.
     */
    public void getTeacherStatus(AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        params.put("tchrUuid", UserInfoUtils.getUserInfo(TeacherApplication.getApplication().getApplicationContext()).getUuid());
        client.get(GET_TEACHER_STATUS, params, asyncHttpResponseHandler);
    }

    /**
     * needNotice is an int flag forwarded without checks. tchrUuid, classId and needNotice go
     * together in the form body of a POST.
     */
    public void setNotice(int classId, int needNotice, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        params.put("tchrUuid", UserInfoUtils.getUserInfo(TeacherApplication.getApplication().getApplicationContext()).getUuid());
        params.put("classId", classId);
        params.put("needNotice", needNotice);
        client.post(SET_NOTICE, params, asyncHttpResponseHandler);
    }

}
