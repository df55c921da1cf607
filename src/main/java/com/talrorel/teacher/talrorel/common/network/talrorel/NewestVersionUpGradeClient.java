/*
 * Asks for the newest app version through one asynchronous GET that carries three fixed
 * parameters.
 */
package com.talrorel.teacher.talrorel.common.network.talrorel;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class NewestVersionUpGradeClient {

    public static final String GET_NEWEST_VERSION = "/api/upgrade/getNewestVersion";

	/**
	 * Static, so one client is built when the class loads and is shared by every instance and
	 * every call.
	 */
	private static AsyncHttpClient client = new BaseHttpClient();


    public void upGrade( AsyncHttpResponseHandler asyncHttpResponseHandler) {
        RequestParams params = new RequestParams();
        // These values are fixed literals, identical on every call.
        params.put("app_src", "2");
        params.put("pltfrm", "1");
        params.put("device", "1");
        client.get(GET_NEWEST_VERSION, params, asyncHttpResponseHandler);
    }




}
