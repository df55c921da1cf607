/*
 * Lists subjects for a grade after login. test passes a LoginCallback to the inherited authority
 * step, and when a Session arrives the callback calls list. list builds an asynchronous
 * IConditionSbjct proxy with a "list" callback that prints the response. It then sends a request
 * holding the session and a grade.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.request.ConditionSbjctListRequest;
import com.talrorel.api.common.response.Session;
import com.talrorel.api.stdnt.interfaces.IConditionSbjct;
import com.talrorel.api.stdnt.response.ConditionSbjctListResponse;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.demo.callback.LoginCallback;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import okhttp3.Call;
import okhttp3.Response;

public class ConditionSbjctDemo extends BaseDemo {
	
    public static void main(String[] args) throws Exception {
		new ConditionSbjctDemo().test();
	}
    
    /**
     * There is no getAuthorityBaseUrl override here, so the login step relies on the inherited
     * default.
     */
    public void test() throws BusException {
    	authority(new LoginCallback() {
    		public void onSuccess(Session session) {
    			try {
    				list(session);
    			} catch(Exception e) {
    				e.printStackTrace();
    			}
    		}
    	});
    }
    
    public void list(Session session) throws Exception {
        IConditionSbjct api = new TalrorelServiceBuilder<IConditionSbjct>(IConditionSbjct.class)
        		.handler(OkhttpHandler.instance())
        		.async(true)
        		.baseUrl("http://localhost:8080/talrorel_api_common")
        		.registerCallback(new OkhttpCallbackAdapter<ConditionSbjctListRequest, ConditionSbjctListResponse>("list") {
	    	        public void onSuccess(Call call, Response response, ConditionSbjctListResponse rsp) {
	    	        	System.out.println(rsp);
	    	        }
	    		})
        		.build();
        
        try {
        	ConditionSbjctListRequest req = new ConditionSbjctListRequest();
        	req.setSession(session);
        	// Grade is the only filter set on the request.
        	req.setGrade(4);
        	// The direct return value is discarded, so results show up only in the callback.
        	api.list(req);
        } catch (BusException e) {
        	e.printStackTrace();
        }
    }
}
