/*
 * Exercises class operations, each inside its own login callback. testStdntJoin and testShare both
 * pass a LoginCallback to the inherited authority step. When a Session arrives, each builds an
 * asynchronous IClass proxy, registers a callback under the method name it calls, fills the
 * request and sends it. Exceptions raised inside either callback are printed rather than rethrown.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.interfaces.IClass;
import com.talrorel.api.common.request.ClassStdntJoinRequest;
import com.talrorel.api.common.request.ShareClassRequest;
import com.talrorel.api.common.response.Session;
import com.talrorel.api.common.response.ShareClassResponse;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.demo.callback.LoginCallback;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import okhttp3.Call;
import okhttp3.Response;

public class ClassDemo extends BaseDemo {
	
    
    public static void main(String[] args) throws Exception {
		// Only testShare runs from main; testStdntJoin is reached only if called here.
		new ClassDemo().testShare();
	}
    
    public void testStdntJoin() throws BusException {
    	authority(new LoginCallback() {
    		public void onSuccess(Session session) {
    			try {
    				// The proxy is built inside the callback, so it exists only after login has
    				// produced a session.
    				IClass api = new TalrorelServiceBuilder<IClass>(IClass.class)
    						.handler(OkhttpHandler.instance())
    						.async(true)
    						.baseUrl("http://localhost:8080/talrorel_api_common")
    						.registerCallback(new OkhttpCallbackAdapter<ClassStdntJoinRequest, Object>("stdntJoin") {
    			    	        public void onSuccess(Call call, Response response, Object rsp) {
    			    	        	
    			    	        }
    			    		})
    						.build();
    				
    				// The join request combines the session with mobile, password, reference uuid,
    				// verification code and the target class id.
    				ClassStdntJoinRequest req = new ClassStdntJoinRequest();
    				req.setSession(session);
    				req.setMobile("13800000000");
    				req.setPwd("123456");
    				req.setRefUuid("b8d6b806ba6c11e5aa4f00163e000ad3");
    				req.setVrfcode("6039");
    				req.setClassId(101028);
    				
    				// The return value is ignored and the registered callback has an empty body,
    				// so nothing is printed for this call.
    				api.stdntJoin(req);
    			} catch(Exception e) {
    				e.printStackTrace();
    			}
    		}
    	});
    }
    
    public void testShare() throws BusException {
    	authority(new LoginCallback() {
    		public void onSuccess(Session session) {
    			try {
    				IClass api = new TalrorelServiceBuilder<IClass>(IClass.class)
    						.handler(OkhttpHandler.instance())
    						.async(true)
    						.baseUrl("http://localhost:8080/talrorel_api_common")
    						.registerCallback(new OkhttpCallbackAdapter<ShareClassRequest, ShareClassResponse>("share") {
    			    	        public void onSuccess(Call call, Response response, ShareClassResponse rsp) {
    			    	        	// Printing here is the only visible output of testShare.
    			    	        	System.out.println(rsp);
    			    	        }
    			    		})
    						.build();
    				
    				ShareClassRequest req = new ShareClassRequest();
    				req.setSession(session);
    				req.setClassId(101034);
    				
    				// Sharing needs only the session and a class id.
    				api.share(req);
    			} catch(Exception e) {
    				e.printStackTrace();
    			}
    		}
    	});
    }
}
