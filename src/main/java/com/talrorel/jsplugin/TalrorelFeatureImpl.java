/*
 * Exposes native calls to a web page: the user token, signed request headers and sharing.
 * Arguments arrive as a JSONArray and are read with opt methods, so missing entries give defaults
 * instead of exceptions. getHeader turns JSON option objects into string maps, passes them with
 * the current session to SecurityUtil, and converts the resulting map back to JSON. shareLink maps
 * a numeric type to an event type and hands the share to ShareHelper with a CallBack. The CallBack
 * then answers the page through the saved callback id with a JSON object holding result, type,
 * code and message.
 */
package com.talrorel.jsplugin;

import android.content.Context;
import android.os.Bundle;

import com.talrorel.sdk.utils.SecurityUtil;
import com.talrorel.teacher.common.ActivityStack;
import com.talrorel.teacher.common.ShareHelper;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.bean.ShareConfig;
import com.umeng.socialize.UMShareListener;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public methods taking (IWebview, JSONArray) are the entry points the page calls; the helpers and
 * the CallBack are used only from them.
 */
public class TalrorelFeatureImpl extends StandardFeature {

    /**
     * Written as "result" in every callback JSON; FAILED marks any outcome other than success.
     */
    private static final int SUCCESS = 0;

    private static final int FAILED = 1;

    // 错误码
    private static final int ERROR = 0;

    /**
     * Code sent when shareLink gets no options object at index 1.
     */
    private static final int ERROR_PARAMS_INVALID = 10001;

    /**
     * Code sent from onError, alongside the platform error message.
     */
    private static final int ERROR_EXCEPTION = 10002;

    /**
     * Code sent from onCancel when the user backs out of sharing.
     */
    private static final int ERROR_USER_CANCEL = 10003;

    @Override
    public void onStart(Context context, Bundle bundle, String[] strings) {

    }

    /**
     * 获取当前用户Token
     *
     * @param pWebview 前端webview
     * @param args     前端参数( 可为null )
     * @return "token"
     */
    public String getToken(IWebview pWebview, JSONArray args) {
        // With no session the wrapped value is null, so the page must handle a missing token.
        return JSUtil.wrapJsVar(
                UserSessionManager.getInstance().getSession() != null
                        ? UserSessionManager.getInstance().getSession().getToken()
                        : null);
    }

    /**
     * 获取自定义Header
     *
     * @param pWebview 前端webview
     * @param args     前端参数
     * @return {"":" "}
     */
    public String getHeader(IWebview pWebview, JSONArray args) {
        // Options sit at index 0; when absent, path stays "" and both maps stay null for
        // SecurityUtil.
        JSONObject options = args.optJSONObject(0);
        String path = "";
        HashMap<String, String> headers = null;
        HashMap<String, String> requestBodies = null;
        if (options != null) {
            path = options.optString("path");
            // jsonToHashMap returns an empty map for a missing key, so once options exist, headers
            // and params are never null.
            headers = jsonToHashMap(options.optJSONObject("headers"));
            requestBodies = jsonToHashMap(options.optJSONObject("params"));
        }

        // The session is passed even when null; how a null session is handled is left to
        // SecurityUtil.
        Map<String, String> header = SecurityUtil.buildSecurityRequestHeaders(UserSessionManager.getInstance().getSession(),
                                                                              path,
                                                                              headers,
                                                                              requestBodies);

        // hashMapTojson turns any null key or value into the text "null".
        return JSUtil.wrapJsVar(hashMapTojson(header));
    }

    /**
     * 分享
     *
     * @param pWebview 前端WebView
     * @param args     前端参数
     */
    public void shareLink(IWebview pWebview, JSONArray args) {

        // Argument order: index 0 is the callback id, index 1 the options object.
        String callbackId = args.optString(0);

        JSONObject options = args.optJSONObject(1);

        if (options != null) {
            ShareConfig.EventType type = ShareConfig.EventType.UNKNOWN;
            // Codes 1 to 6 choose a target; 0, a missing type or any other number leaves UNKNOWN,
            // which is still passed on to ShareHelper.
            switch (options.optInt("type", 0)) {
                case 1:
                    type = ShareConfig.EventType.LINK;
                    break;
                case 2:
                    type = ShareConfig.EventType.QRCODE;
                    break;
                case 3:
                    type = ShareConfig.EventType.QQ;
                    break;
                case 4:
                    type = ShareConfig.EventType.QQZONE;
                    break;
                case 5:
                    type = ShareConfig.EventType.WECHAT;
                    break;
                case 6:
                    type = ShareConfig.EventType.WECIRCLE;
                    break;
            }

            String title = options.optString("title");
            String content = options.optString("content");
            String image = options.optString("thumb");
            String url = options.optString("link");

            // One CallBack per share call, fixed to this page, id and type, so each share answers
            // only its own request.
            CallBack callBack = new CallBack(pWebview, callbackId, type);

            // Shares from whichever activity is on top of ActivityStack; the cast needs that
            // activity to be a BaseActivity.
            ShareHelper.shareToPlatform((BaseActivity) ActivityStack.getInstance().peekActivity(),
                                        type,
                                        title,
                                        content,
                                        image,
                                        url,
                                        callBack);

        } else {
            // Without options the page is still answered through the same callback, with result
            // FAILED and type UNKNOWN.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("result", FAILED);
                jsonObject.putOpt("type", ShareConfig.EventType.UNKNOWN.getType());
                jsonObject.putOpt("code", ERROR_PARAMS_INVALID);
                jsonObject.putOpt("message", "failed, wrong argument");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Failure is carried in the JSON fields, not in the callback status, which is
            // JSUtil.OK here as on success.
            JSUtil.execCallback(pWebview, callbackId, jsonObject, JSUtil.OK, false);
        }


    }

    //======================================================== Helper Start ========================================================


    private JSONObject hashMapTojson(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        if (map != null) {
            Set<Map.Entry<String, String>> entrySet = map.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                try {
                    // Concatenating with "" turns every key and value into a String, a null one
                    // becoming "null".
                    jsonObject.putOpt("" + entry.getKey(), "" + entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject;
    }

    private HashMap<String, String> jsonToHashMap(JSONObject jsonObject) {
        HashMap<String, String> map = new HashMap<>();
        if (jsonObject != null) {
            Iterator<String> iterator = jsonObject.keys();
            String key;
            while (iterator.hasNext()) {
                try {
                    key = iterator.next();
                    // Every value is stored via toString, so a nested object or array becomes its
                    // JSON text; a JSONException is printed and that entry skipped.
                    map.put(key, jsonObject.get(key).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }
    //======================================================== Helper End ========================================================

    //======================================================== CallBack Class Start ========================================================

    public class CallBack implements UMShareListener {

        private final IWebview pWebview;

        /**
         * Built once in the constructor and used only by onCopyResult; the other callbacks build
         * their own objects.
         */
        private final JSONObject jsonObject;

        private final String callBackID;

        private final ShareConfig.EventType type;

        public CallBack(IWebview pWebview, String callBackID, ShareConfig.EventType type) {
            this.pWebview = pWebview;
            this.callBackID = callBackID;
            this.type = type;

            // The type is stored at construction so onCopyResult only adds result, code and
            // message.
            jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("type", type.getType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Not a listener override; each call writes the same keys into the shared object, so the
         * page sees a success with code 0.
         */
        public void onCopyResult() {
            try {
                jsonObject.putOpt("result", SUCCESS);
                jsonObject.putOpt("code", 0);
                jsonObject.putOpt("message", "success, copy done");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSUtil.execCallback(pWebview, callBackID, jsonObject, JSUtil.OK, false);
        }

        /**
         * @descrption 分享成功的回调
         * @param p platform平台类型
         */
        @Override
        public void onResult(com.umeng.socialize.c.a_2 p) {

            // This local object hides the field, so each result sends a fresh object.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("result", SUCCESS);
                jsonObject.putOpt("code", 0);
                jsonObject.putOpt("type", type.getType());
                // The platform value p appears in the message through its toString.
                jsonObject.putOpt("message", "success, " + p.toString() + " share success");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSUtil.execCallback(pWebview, callBackID, jsonObject, JSUtil.OK, false);
        }

        /**
         * @descrption 分享失败的回调
         * @param p     platform平台类型
         * @param throwable 错误原因
         */
        @Override
        public void onError(com.umeng.socialize.c.a_2 p, Throwable throwable) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("result", FAILED);
                jsonObject.putOpt("type", type.getType());
                jsonObject.putOpt("code", ERROR_EXCEPTION);
                // When the throwable has no message the text becomes "failed, null".
                jsonObject.putOpt("message", "failed, " + throwable.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSUtil.execCallback(pWebview, callBackID, jsonObject, JSUtil.OK, false);
        }


        /**
         * @descrption 分享取消的回调
         * @param p     platform平台类型
         */
        @Override
        public void onCancel(com.umeng.socialize.c.a_2 p) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Cancel is reported as a failure, told apart from errors only by
                // ERROR_USER_CANCEL.
                jsonObject.putOpt("result", FAILED);
                jsonObject.putOpt("type", type.getType());
                jsonObject.putOpt("code", ERROR_USER_CANCEL);
                jsonObject.putOpt("message", "failed, user canceled");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSUtil.execCallback(pWebview, callBackID, jsonObject, JSUtil.OK, false);
        }
    }

    //======================================================== CallBack Class End ========================================================

}
