/*
 * Sends GET and POST requests through one BaseHttpClient with a ten-second timeout, and offers
 * static parsers that turn URL-encoded JSON responses into ResultData, QueryAgentData or
 * SupAgentData. A request call only hands the URL, parameters and handler to the client, and the
 * result comes back later through the handler's callbacks. Each parser URL-decodes the text as
 * UTF-8 and reads it with Gson. A parser returns null when decoding throws, when the decoded text
 * is empty, or when Gson throws. getResultCode and getResultMessage run identical steps and return
 * the same ResultData.
 */
package com.talrorel.teacher.talrorel.common.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.teacher.talrorel.common.bean.QueryAgentData;
import com.talrorel.teacher.talrorel.common.bean.ResultData;
import com.talrorel.teacher.talrorel.common.bean.SupAgentData;
import com.talrorel.teacher.talrorel.common.network.talrorel.BaseHttpClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLDecoder;

public class RequestManager {
    /**
     * One client, created in the constructor, carries every request made through this instance.
     */
    private AsyncHttpClient mClient;

    public RequestManager() {
        mClient = new BaseHttpClient();
        // 10 * 1000 gives 10000 milliseconds, the unit AsyncHttpClient's setTimeout uses.
        mClient.setTimeout(10 * 1000);
    }

    public void get(String url, AsyncHttpResponseHandler handler) {
    }

    /**
     * Logs the URL and passes the call to the client; the handler's callbacks deliver the response
     * asynchronously.
     */
    public void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        Log.e("Channel Agent", "Url:" + url);
        mClient.get(url, params, handler);
    }

    /**
     * Delegates with null params, so the POST sends no request parameters.
     */
    public void post(String url, AsyncHttpResponseHandler handler) {
        post(url, null, handler);
    }

    public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        mClient.post(url, params, handler);
    }

    /**
     * jsonResult must not be null, because the trim() in the log line runs before any catch.
     */
    public static ResultData getResultCode(String jsonResult) {
        Log.e("Channel Agent", "result:" + jsonResult.trim());
        ResultData dataInfo = null;
        String result = jsonResult;
        try {
            // A malformed percent escape makes decode throw, which is caught here and returns null
            // before Gson is tried.
            result = URLDecoder.decode(jsonResult, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Channel Agent", "GsonParse - getUser exception 1");
            return null;
        }
        // An empty decoded string skips parsing, so the method returns null.
        if (!result.equals("")) {
            Gson gson = new Gson();
            try {
                // Gson failures are logged and caught, leaving dataInfo null for the caller to
                // check.
                dataInfo = gson.fromJson(result.trim(), new TypeToken<ResultData>() {
                }.getType());
            } catch (Exception e) {
                Log.e("Channel Agent", "GsonParse - getUser exception 2");
                e.printStackTrace();
            }
        }
        return dataInfo;
    }

    /**
     * Runs the same decode-and-parse steps as getResultCode and gives the same ResultData; any
     * field selection is left to the caller.
     */
    public static ResultData getResultMessage(String jsonResult) {
        Log.e("Channel Agent", "result:" + jsonResult.trim());
        ResultData dataInfo = null;
        String result = jsonResult;
        try {
            result = URLDecoder.decode(jsonResult, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Channel Agent", "GsonParse - getUser exception 1");
            return null;
        }
        if (!result.equals("")) {
            Gson gson = new Gson();
            try {
                dataInfo = gson.fromJson(result.trim(), new TypeToken<ResultData>() {
                }.getType());
            } catch (Exception e) {
                Log.e("Channel Agent", "GsonParse - getUser exception 2");
                e.printStackTrace();
            }
        }
        return dataInfo;
    }

    /**
     * Uses the same steps and null cases as getResultCode, but reads the JSON into QueryAgentData.
     */
    public static QueryAgentData queryAgentData(String jsonResult) {
        Log.e("Channel Agent", "result:" + jsonResult.trim());
        QueryAgentData dataInfo = null;
        String result = jsonResult;
        try {
            result = URLDecoder.decode(jsonResult, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Channel Agent", "GsonParse - getUser exception 1");
            return null;
        }
        if (!result.equals("")) {
            Gson gson = new Gson();
            try {
                dataInfo = gson.fromJson(result.trim(), new TypeToken<QueryAgentData>() {
                }.getType());
            } catch (Exception e) {
                Log.e("Channel Agent", "GsonParse - getUser exception 2");
                e.printStackTrace();
            }
        }
        return dataInfo;
    }

    /**
     * Uses the same steps and null cases as getResultCode, but reads the JSON into SupAgentData.
     */
    public static SupAgentData querySupAgentInfo(String jsonResult) {
        Log.e("Channel Agent", "result:" + jsonResult.trim());
        SupAgentData dataInfo = null;
        String result = jsonResult;
        try {
            result = URLDecoder.decode(jsonResult, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Channel Agent", "GsonParse - getUser exception 1");
            return null;
        }
        if (!result.equals("")) {
            Gson gson = new Gson();
            try {
                dataInfo = gson.fromJson(result.trim(), new TypeToken<SupAgentData>() {
                }.getType());
            } catch (Exception e) {
                Log.e("Channel Agent", "GsonParse - getUser exception 2");
                e.printStackTrace();
            }
        }
        return dataInfo;
    }
}
