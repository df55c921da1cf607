/*
 * Cancels a shared typical FAQ after login. test passes a LoginCallback to the inherited authority
 * step and, when it receives a Session, calls run. run builds an asynchronous
 * ICancelTypicalFaqShared proxy whose callback is registered under "run". It then sends a request
 * that pairs the session with one share id.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.response.Session;
import com.talrorel.api.tchr.interfaces.ICancelTypicalFaqShared;
import com.talrorel.api.tchr.request.CancelTypicalFaqSharedRequest;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.demo.callback.LoginCallback;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import okhttp3.Call;
import okhttp3.Response;

public class CancelTypicalFaqSharedDemo extends BaseDemo {
	
    public static void main(String[] args) throws Exception {
		new CancelTypicalFaqSharedDemo().test();
	}
    
    public void test() throws BusException {
    	authority(new LoginCallback() {
    		public void onSuccess(Session session) {
    			try {
    				run(session);
    			} catch(Exception e) {
    				e.printStackTrace();
    			}
    		}
    	});
    }

    /**
     * The login step uses the common service path, while run targets the teacher service path on
     * the same host.
     */
    @Override
    protected String getAuthorityBaseUrl() {
        return "http://192.168.1.10:7089/talrorel_api_common";
    }
    
    public void run(final Session session) throws Exception {
    	    	
        ICancelTypicalFaqShared api = new TalrorelServiceBuilder<ICancelTypicalFaqShared>(ICancelTypicalFaqShared.class)
        		.handler(OkhttpHandler.instance())
        		.async(true)
        		.baseUrl("http://192.168.1.10:7089/talrorel_api_tchr")
        		.registerCallback(new OkhttpCallbackAdapter<CancelTypicalFaqSharedRequest, Object>("run") {
	    	        public void onSuccess(Call call, Response response, Object rsp) {
	    	        	
	    	        }
	    		})
        		.build();
        
        CancelTypicalFaqSharedRequest req = new CancelTypicalFaqSharedRequest();
        req.setSession(session);
        // The share to cancel is identified by a single numeric id.
        req.setFaqShareId(4);
        // There is no local catch, so any failure propagates to the catch in test's login
        // callback.
        api.run(req);
    }
}
