/*
 * Requests the list of all areas from a fixed path, with no parameters, through the signing
 * client.
 */
package com.talrorel.teacher.talrorel.common.network.talrorel;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class CityAreasClient {
	
	private static final String QUERY_ALL_AREAS = "/api/agent/account/queryAllAreas";

	/**
	 * Static, so every instance shares one client and its headers; each get adds fresh signature
	 * headers first.
	 */
	private static AsyncHttpClient client = new BaseHttpClient() ;
	
	 /**
     * 获取所有地域列表
     * 
     * @return void
     */
    public void getCityAreas(AsyncHttpResponseHandler responseHandler) {
    	
        RequestParams params = new RequestParams();

        client.get(QUERY_ALL_AREAS, params, responseHandler);
    }

}
