/*
 * Wraps the teacher's approval calls for binding to and unbinding from an institution, plus a
 * rating lookup. Each method builds its own BaseHttpClient and RequestParams and puts in the uuid
 * read through UserInfoUtils. It then adds any arguments and issues an asynchronous GET whose
 * reply goes to the given handler. Nothing here links the calls that read a bind or unbind request
 * to the calls that accept or cancel it. The id and instUUID passed to the accept, cancel and
 * unbind calls come from the caller.
 */
package com.talrorel.teacher.talrorel.common.network.talrorel;

import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.vender.common.UserInfoUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class MeHttpClient {

    private static final String GET_BIND_REQUEST = "/api/teacher/approval/applyBindInfo";
    private static final String GET_INST_INFO = "/api/teacher/approval/bindInfo";
    private static final String ACCEPT_BIND = "/api/teacher/approval/bindConfirm";
    private static final String CANCEL_BIND = "/api/teacher/approval/bindCancel";
    private static final String UNBIND = "/api/teacher/approval/unbind";
    private static final String GET_UNBIND_REQUEST = "/api/teacher/approval/unbindInfo";
    private static final String ACCEPT_UNBIND = "/api/teacher/approval/unbindConfirm";
    private static final String CANCEL_UNBIND = "/api/teacher/approval/unbindCancel";
    private static final String GET_RATING = "/api/teacher/info/getRating";

    public void getBindRequest(AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        // Here the own uuid goes under the key uuid, as in every method except getRating, which
        // sends it as tchrUuid.
        params.put("uuid", UserInfoUtils.getUserInfo(TeacherApplication.getApplication().getApplicationContext()).getUuid());
        client.get(GET_BIND_REQUEST, params, asyncHttpResponseHandler);
    }

    public void getInstInfo(AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        params.put("uuid", UserInfoUtils.getUserInfo(TeacherApplication.getApplication().getApplicationContext()).getUuid());
        client.get(GET_INST_INFO, params, asyncHttpResponseHandler);
    }

    /**
     * The uuid argument is sent as instUUID, separate from the own uuid sent as uuid. id is
     * forwarded unchanged next to it.
     */
    public void acceptBind(String uuid, int id, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        params.put("uuid", UserInfoUtils.getUserInfo(TeacherApplication.getApplication().getApplicationContext()).getUuid());
        params.put("instUUID", uuid);
        params.put("id", id);
        // Every call in this class uses GET, so these values end up in the query string.
        client.get(ACCEPT_BIND, params, asyncHttpResponseHandler);
    }

    /**
     * Sends only the own uuid and id, with no instUUID, the same shape as cancelUnbind.
     */
    public void cancelBind(int id, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        params.put("uuid", UserInfoUtils.getUserInfo(TeacherApplication.getApplication().getApplicationContext()).getUuid());
        params.put("id", id);
        client.get(CANCEL_BIND, params, asyncHttpResponseHandler);
    }

    /**
     * Has the same parameter set as acceptBind and acceptUnbind (own uuid, instUUID from the
     * argument, and id); only the path differs.
     */
    public void unbind(String uuid, int id, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        params.put("uuid", UserInfoUtils.getUserInfo(TeacherApplication.getApplication().getApplicationContext()).getUuid());
        params.put("instUUID", uuid);
        params.put("id", id);
        client.get(UNBIND, params, asyncHttpResponseHandler);
    }

    public void getUnbindRequest(AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        params.put("uuid", UserInfoUtils.getUserInfo(TeacherApplication.getApplication().getApplicationContext()).getUuid());
        client.get(GET_UNBIND_REQUEST, params, asyncHttpResponseHandler);
    }

    public void acceptUnbind(String uuid, int id, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        params.put("uuid", UserInfoUtils.getUserInfo(TeacherApplication.getApplication().getApplicationContext()).getUuid());
        params.put("instUUID", uuid);
        params.put("id", id);
        client.get(ACCEPT_UNBIND, params, asyncHttpResponseHandler);
    }

    public void cancelUnbind(int id, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        params.put("uuid", UserInfoUtils.getUserInfo(TeacherApplication.getApplication().getApplicationContext()).getUuid());
        params.put("id", id);
        client.get(CANCEL_UNBIND, params, asyncHttpResponseHandler);
    }

    public void getRating(AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new BaseHttpClient();
        RequestParams params = new RequestParams();
        // This is the only method in this class that keys the own uuid as tchrUuid, and it sends
        // nothing else.
        params.put("tchrUuid", UserInfoUtils.getUserInfo(TeacherApplication.getApplication().getApplicationContext()).getUuid());
        client.get(GET_RATING, params, asyncHttpResponseHandler);
    }


}
