/*
 * Sends the requests for the teacher's institution binding workflow: reading pending bind and
 * unbind applications and the bound institution, accepting or rejecting applications, unbinding,
 * and reading the rating score and account balance. Every method reads the teacher uuid from
 * UserSessionManager, builds a parameter map, and derives the URL and headers from one path
 * string. Each then issues a GET whose JSON result arrives through the caller's JsonCallback. The
 * read methods are instance methods while the action methods are static, so reads need a
 * TeacherApprovalApi object.
 */
package com.talrorel.teacher.common.api;

import com.talrorel.teacher.common.UserSessionManager;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 老师与机构的绑定、解绑审批及账户相关接口
 */
public final class TeacherApprovalApi {


    /**
     * 获取绑定申请列表
     *
     * @param callback JsonCallback
     */
    public final void getBindRequest(JsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The session uuid is sent under the key uuid here, whereas getRating sends it as
        // tchrUuid.
        params.put("uuid", "" + UserSessionManager.getInstance().getSession().getUuid());

        final String URI = "/api/teacher/approval/applyBindInfo";
        OkHttpUtils.get()
                .url(ApiClient.buildUrl(URI))
                .params(params)
                .headers(RequestSigner.buildHeaders(URI))
                .build()
                .execute(callback);
    }

    /**
     * 获取已绑定机构信息
     *
     * @param callback JsonCallback
     */
    public final void getInstInfo(JsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", "" + UserSessionManager.getInstance().getSession().getUuid());

        final String URI = "/api/teacher/approval/bindInfo";
        OkHttpUtils.get()
                .url(ApiClient.buildUrl(URI))
                .params(params)
                .headers(RequestSigner.buildHeaders(URI))
                .build()
                .execute(callback);
    }

    /**
     * 绑定申请确认
     *
     * @param instUuid 机构UUID
     * @param id       申请ID
     * @param callback JsonCallback
     */
    public static void bindConfirm(String instUuid, int id, JsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", "" + UserSessionManager.getInstance().getSession().getUuid());
        // Confirmation identifies the application by both the institution uuid, under the key
        // instUUID, and the numeric id.
        params.put("instUUID", instUuid);
        params.put("id", String.valueOf(id));

        final String URI = "/api/teacher/approval/bindConfirm";
        // Although this call changes binding state, it is sent as GET like the reads, so the
        // parameters travel in the query string.
        OkHttpUtils.get()
                .url(ApiClient.buildUrl(URI))
                .params(params)
                .headers(RequestSigner.buildHeaders(URI))
                .build()
                .execute(callback);
    }

    /**
     * 拒绝绑定
     *
     * @param id       申请ID
     * @param callback JsonCallback
     */
    public static void bindCancel(int id, JsonCallback callback) {
        // Rejecting sends only the application id with the session uuid; unlike bindConfirm, no
        // institution uuid is sent.
        Map<String, String> params = new HashMap<>();
        params.put("uuid", "" + UserSessionManager.getInstance().getSession().getUuid());
        params.put("id", String.valueOf(id));

        final String URI = "/api/teacher/approval/bindCancel";
        OkHttpUtils.get()
                .url(ApiClient.buildUrl(URI))
                .params(params)
                .headers(RequestSigner.buildHeaders(URI))
                .build()
                .execute(callback);
    }

    /**
     * 用户解绑
     *
     * @param instUuid 机构UUID
     * @param id       申请ID
     * @param callback JsonCallback
     */
    public static void unbind(String instUuid, int id, JsonCallback callback) {
        // Unbind uses the same three keys as bindConfirm (uuid, instUUID and id) against a
        // different path.
        Map<String, String> params = new HashMap<>();
        params.put("uuid", "" + UserSessionManager.getInstance().getSession().getUuid());
        params.put("instUUID", instUuid);
        params.put("id", String.valueOf(id));

        final String URI = "/api/teacher/approval/unbind";
        OkHttpUtils.get()
                .url(ApiClient.buildUrl(URI))
                .params(params)
                .headers(RequestSigner.buildHeaders(URI))
                .build()
                .execute(callback);
    }

    /**
     * 获取解绑申请列表
     *
     * @param callback JsonCallback
     */
    public final void getUnbindRequest(JsonCallback callback) {
        // Mirrors getBindRequest with the unbindInfo path and the same single uuid parameter.
        Map<String, String> params = new HashMap<>();
        params.put("uuid", "" + UserSessionManager.getInstance().getSession().getUuid());

        final String URI = "/api/teacher/approval/unbindInfo";
        OkHttpUtils.get()
                .url(ApiClient.buildUrl(URI))
                .params(params)
                .headers(RequestSigner.buildHeaders(URI))
                .build()
                .execute(callback);
    }

    /**
     * 同意解绑
     *
     * @param instUuid 机构UUID
     * @param id       申请ID
     * @param callback JsonCallback
     */
    public static void unbindConfirm(String instUuid, int id, JsonCallback callback) {
        // Accepting an unbind application mirrors bindConfirm: session uuid, institution uuid and
        // application id.
        Map<String, String> params = new HashMap<>();
        params.put("uuid", "" + UserSessionManager.getInstance().getSession().getUuid());
        params.put("instUUID", instUuid);
        params.put("id", String.valueOf(id));

        final String URI = "/api/teacher/approval/unbindConfirm";
        OkHttpUtils.get()
                .url(ApiClient.buildUrl(URI))
                .params(params)
                .headers(RequestSigner.buildHeaders(URI))
                .build()
                .execute(callback);
    }

    /**
     * 拒绝解绑
     *
     * @param id       申请ID
     * @param callback JsonCallback
     */
    public static void unbindCancel(int id, JsonCallback callback) {
        // Mirrors bindCancel: only the application id and the session uuid are sent.
        Map<String, String> params = new HashMap<>();
        params.put("uuid", "" + UserSessionManager.getInstance().getSession().getUuid());
        params.put("id", String.valueOf(id));

        final String URI = "/api/teacher/approval/unbindCancel";
        OkHttpUtils.get()
                .url(ApiClient.buildUrl(URI))
                .params(params)
                .headers(RequestSigner.buildHeaders(URI))
                .build()
                .execute(callback);
    }


    /**
     * 获取评价得分
     *
     * @param callback JsonCallback
     */
    public final void getRating(JsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Here the session uuid goes under tchrUuid, and the path is under teacher/info rather
        // than teacher/approval.
        params.put("tchrUuid", "" + UserSessionManager.getInstance().getSession().getUuid());

        final String URI = "/api/teacher/info/getRating";
        OkHttpUtils.get()
                .url(ApiClient.buildUrl(URI))
                .params(params)
                .headers(RequestSigner.buildHeaders(URI))
                .build()
                .execute(callback);
    }

    /**
     * 查询账户余额
     *
     * @param callback JsonCallback
     */
    public final void queryActBalance(JsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The uuid is put in directly, without the "" + used elsewhere, so a null uuid stays a
        // null map value instead of becoming the text "null".
        params.put("uuid", UserSessionManager.getInstance().getSession().getUuid());
        final String URI = "/api/amt/queryActBalance";
        OkHttpUtils.get()
                .url(ApiClient.buildUrl(URI))
                .params(params)
                .headers(RequestSigner.buildHeaders(URI))
                .build()
                .execute(callback);
    }
}
