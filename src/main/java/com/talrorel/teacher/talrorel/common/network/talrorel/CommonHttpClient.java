/*
 * Sends signed GET requests for SMS verification codes, the rongYun token and group endpoints, and
 * the area list. A new BaseHttpClient is built for each call, and responses go only to the
 * caller's handler.
 */
package com.talrorel.teacher.talrorel.common.network.talrorel;

import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.vender.common.UserInfoUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 *         模块名：代理人 网络相关服务
 */
public class CommonHttpClient {
	

	private static final String SEND_VLD_CODE = "/api/agent/smsvalidation/sendvldcode";// 发送验证码
	
	private static final String GETAREALIST = "/api/institution/common/getAreaList"; //地域列表
	
	// 融云相关
	private static final String RONGYUN_GET_TOKEN = "/api/rong/getToken"; 
	private static final String RONGYUN_CREATE_GROUP = "/api/rong/createGroup"; 
	private static final String RONGYUN_JOIN_GROUP = "/api/rong/joinGroup"; 
	private static final String RONGYUN_QUIT_GROUP = "/api/rong/quitGroup"; 
	
    /**
     * mobile and vldOperation are passed as given; as a GET, they go in the query string.
     */
    public void sendvldcode(String mobile,int vldOperation,AsyncHttpResponseHandler responseHandler) {
        AsyncHttpClient client = new BaseHttpClient();

        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("vldOperation", vldOperation);

        client.get(SEND_VLD_CODE, params, responseHandler);
    }
    
    /**
     * userId comes from the stored login info at call time, not from the arguments. nickName and
     * avatar are sent under the names nickname and avatar.
     */
    public void rongYunGetToken(String nickName,String avatar,AsyncHttpResponseHandler responseHandler) {
    	AsyncHttpClient client = new BaseHttpClient();
    	
		RequestParams params = new RequestParams();
		params.put("userId", UserInfoUtils
				.getLoginInfo(
						TeacherApplication.getApplication())
				.getUserid());
    	params.put("nickname", nickName);
    	params.put("avatar", avatar);
    	
    	client.get(RONGYUN_GET_TOKEN, params, responseHandler);
    }
    
    /**
     * Sends mobile and vldOperation to the create-group path. Join and quit below send the same
     * two parameters to their own paths.
     */
    public void rongYunCreateGroup(String mobile,int vldOperation,AsyncHttpResponseHandler responseHandler) {
        AsyncHttpClient client = new BaseHttpClient();

        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("vldOperation", vldOperation);

        client.get(RONGYUN_CREATE_GROUP, params, responseHandler);
    }
    
    public void rongYunJoinGroup(String mobile,int vldOperation,AsyncHttpResponseHandler responseHandler) {
        AsyncHttpClient client = new BaseHttpClient();

        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("vldOperation", vldOperation);

        client.get(RONGYUN_JOIN_GROUP, params, responseHandler);
    }
    
    public void rongYunQuitGroup(String mobile,int vldOperation,AsyncHttpResponseHandler responseHandler) {
        AsyncHttpClient client = new BaseHttpClient();

        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("vldOperation", vldOperation);

        client.get(RONGYUN_QUIT_GROUP, params, responseHandler);
    }

    /**
     * Passes null params, so the request has no query string. TeacherCacheManager.cityAreaInfo
     * calls this and stores the result.
     */
    public void getAreaList(AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient client = new BaseHttpClient();
		client.get(GETAREALIST, null, responseHandler);
	}
}
