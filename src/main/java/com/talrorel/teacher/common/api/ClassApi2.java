/*
 * Builds and sends the teacher-side class roster requests: listing, creating and deleting rosters,
 * listing students, quizzes and class evaluations, reading course and quiz details, and setting
 * class notices. Each method fills a fresh map of string parameters. It then passes one path
 * string both to ApiClient.buildUrl for the address and to RequestSigner.buildHeaders for the
 * headers, and hands the request to OkHttpUtils with the caller's JsonCallback. Several methods
 * read the teacher uuid from the UserSessionManager singleton, so a session must exist before they
 * are called. Results come back only through the callback; no method returns data, and the class
 * has no fields.
 */
package com.talrorel.teacher.common.api;

import com.talrorel.teacher.common.UserSessionManager;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 上课名册（新）
 *
 */
public final class ClassApi2 {

    /**
     * 查询（上课/未上课）名册列表
     *
     * @param inProgress 是否上课中
     * @param action     0:正序, 1:倒序
     * @param startId    起始ID
     * @param callback   JsonCallback
     */
    public static void listNetClasses(int inProgress, int action, int startId, JsonCallback callback) {
        // The page size is fixed at 15 rows per request; only startId and action vary with the
        // caller, and action is sent as the plain digit, for example "1".
        Map<String, String> params = new HashMap<>();
        // The teacher uuid comes from the current session, not from the caller; the "" +
        // concatenation turns a null uuid into the text "null" instead of a null value.
        params.put("tchrUuid", "" + UserSessionManager.getInstance().getSession().getUuid());
        params.put("inProgress", String.valueOf(inProgress));
        params.put("startId", String.valueOf(startId));
        params.put("length", "15");
        params.put("action", String.valueOf(action));

        // The same path string feeds both the URL and the RequestSigner headers, so the endpoint
        // is changed in this one constant.
        final String URI = "/api/teacher/netCls/list";
        // GET request; execute(callback) queues it and returns at once, and the JSON result or the
        // error reaches the caller only through the callback.
        OkHttpUtils.get()
                .url(ApiClient.buildUrl(URI))
                .params(params)
                .headers(RequestSigner.buildHeaders(URI))
                .build()
                .execute(callback);
    }

    /**
     * 删除未上课的课程名册
     *
     * @param classId    班级ID
     * @param callback   JsonCallback
     */
    public static void deleteNetClass(int classId, JsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // A single id is sent under the plural key classIds, as one decimal string such as "42".
        params.put("classIds", String.valueOf(classId));

        final String URI = "/api/teacher/netCls/del";
        // Sent as POST, so the parameters go as form fields rather than in the query string.
        OkHttpUtils.post()
                .url(ApiClient.buildUrl(URI))
                .params(params)
                .headers(RequestSigner.buildHeaders(URI))
                .build()
                .execute(callback);
    }

    /**
     * 新增名册
     *
     * @param callback     JsonCallback
     */
    public static void addNetClass(String coverUrl, String courseName, String className, int grade,
                                   String subjectName, int area, String startDateTime, String endDateTime,
                                   int netClassAmount, int studentMaxLimit, String studentTargets,
                                   String description, String memo,
                                   JsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Each argument is mapped onto a shortened server key. Int fields go through
        // String.valueOf, so grade 3 becomes "3", while string fields are stored as given, so a
        // null string becomes a null map value.
        params.put("tchrUuid", "" + UserSessionManager.getInstance().getSession().getUuid());
        params.put("coursePictr", coverUrl);
        params.put("courseNm", courseName);
        params.put("classNm", className);
        params.put("grade", String.valueOf(grade));
        params.put("sbjct", subjectName);
        params.put("area", String.valueOf(area));
        params.put("startDt", startDateTime);
        params.put("endDt", endDateTime);
        params.put("netClassAmt", String.valueOf(netClassAmount));
        params.put("stdntNmbrLmttn", String.valueOf(studentMaxLimit));
        params.put("suitblStdnt", studentTargets);
        params.put("intro", description);
        params.put("cmmnt", memo);

        final String URI = "/api/teacher/netCls/add";
        OkHttpUtils.post()
                .url(ApiClient.buildUrl(URI))
                .params(params)
                .headers(RequestSigner.buildHeaders(URI))
                .build()
                .execute(callback);
    }
    /**
     * 课程详情
     *
     * @param classId    课程ID
     * @param callback   JsonCallback
     */
    public static void getCourseDetail(String uuid, int userId, int classId, JsonCallback callback) {
        // Unlike the other methods here, the caller supplies uuid and userId instead of the
        // session, and classId is sent under the key courseId to a student-side path.
        Map<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("userId", String.valueOf(userId));
        params.put("courseId", String.valueOf(classId));

        final String URI = "/api/student/schoolbag/found/courseDetail";
        OkHttpUtils.get()
                .url(ApiClient.buildUrl(URI))
                .params(params)
                .headers(RequestSigner.buildHeaders(URI))
                .build()
                .execute(callback);
    }

    /**
     * 浏览学生信息（老师进行学生管理）
     *
     * @param classId    班级ID
     * @param callback   JsonCallback
     */
    public static void listStudents(int classId, JsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("classId", String.valueOf(classId));
        // Fetches the whole list in one request: startId 0, a length of 9999 and action 1, which
        // the other methods document as descending order.
        params.put("startId", "0");
        params.put("length", "9999");
        params.put("action", "1");

        final String URI = "/api/teacher/netCls/stdnt/list";
        OkHttpUtils.get()
                .url(ApiClient.buildUrl(URI))
                .params(params)
                .headers(RequestSigner.buildHeaders(URI))
                .build()
                .execute(callback);
    }

    /**
     * 浏览班内测验
     *
     * @param classId    班级ID
     * @param action     0:正序, 1:倒序
     * @param startId    起始ID
     * @param callback   JsonCallback
     */
    public static void listQuizzes(int classId, int action, int startId, JsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("classId", String.valueOf(classId));
        params.put("startId", String.valueOf(startId));
        params.put("length", "15");
        params.put("action", String.valueOf(action));

        final String URI = "/api/teacher/netCls/quiz/list";
        OkHttpUtils.get()
                .url(ApiClient.buildUrl(URI))
                .params(params)
                .headers(RequestSigner.buildHeaders(URI))
                .build()
                .execute(callback);
    }

    /**
     * 浏览测验详情
     *
     * @param quizId   测验ID
     * @param callback JsonCallback
     */
    public static void getQuizDetail(int quizId, JsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The quiz id travels under the key qzId; this read uses GET, while solveQuiz below sends
        // the same key by POST.
        params.put("qzId", String.valueOf(quizId));

        final String URI = "/api/teacher/netCls/quiz/detail";
        OkHttpUtils.get()
                .url(ApiClient.buildUrl(URI))
                .params(params)
                .headers(RequestSigner.buildHeaders(URI))
                .build()
                .execute(callback);
    }

    /**
     * 解答测验
     *
     * @param quizId   测验ID
     * @param callback JsonCallback
     */
    public static void solveQuiz(int quizId, JsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("qzId", String.valueOf(quizId));

        final String URI = "/api/teacher/netCls/quiz/rslv";
        OkHttpUtils.post()
                .url(ApiClient.buildUrl(URI))
                .params(params)
                .headers(RequestSigner.buildHeaders(URI))
                .build()
                .execute(callback);
    }

    /**
     * 班级评价列表
     *
     * @param classId  班级ID
     * @param action   0:正序, 1:倒序
     * @param startId  起始ID
     * @param callback JsonCallback
     */
    public static void listClassEvals(int classId, int action, int startId, JsonCallback callback) {
        // Same paging scheme as listNetClasses and listQuizzes: caller-chosen startId and action,
        // a fixed length of 15, keyed by classId.
        Map<String, String> params = new HashMap<>();
        params.put("classId", String.valueOf(classId));
        params.put("startId", String.valueOf(startId));
        params.put("length", "15");
        params.put("action", String.valueOf(action));

        final String URI = "/api/teacher/cls/eval/list";
        OkHttpUtils.get()
                .url(ApiClient.buildUrl(URI))
                .params(params)
                .headers(RequestSigner.buildHeaders(URI))
                .build()
                .execute(callback);
    }


    /**
     * 查询老师机构绑定状态
     *
     * @param callback   JsonCallback
     */
    public final void getTeacherStatus(JsonCallback callback) {
        // Declared as an instance method, unlike the static methods around it, so callers need a
        // ClassApi2 object even though the body uses no instance state.
        Map<String, String> params = new HashMap<>();
        params.put("tchrUuid", "" + UserSessionManager.getInstance().getSession().getUuid());

        final String URI = "/api/teacher/netCls/bindStat";
        OkHttpUtils.get()
                .url(ApiClient.buildUrl(URI))
                .params(params)
                .headers(RequestSigner.buildHeaders(URI))
                .build()
                .execute(callback);
    }

    /**
     * 推送设置
     *
     * @param classId 班级ID
     * @param isPush  1：推送   0：拒绝
     */
    public static void setClassNotice(int classId, int isPush, JsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // isPush is passed through unchecked as needNotice, so any int, not only 1 or 0, reaches
        // the server.
        params.put("tchrUuid", "" + UserSessionManager.getInstance().getSession().getUuid());
        params.put("classId", String.valueOf(classId));
        params.put("needNotice", String.valueOf(isPush));

        final String URI = "/api/teacher/cls/setnotice";
        OkHttpUtils.post()
                .url(ApiClient.buildUrl(URI))
                .params(params)
                .headers(RequestSigner.buildHeaders(URI))
                .build()
                .execute(callback);
    }

}
