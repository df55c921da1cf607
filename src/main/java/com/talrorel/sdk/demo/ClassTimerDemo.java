/*
 * Reads a class timer for the student side after login. test passes a LoginCallback to the
 * inherited authority step. When a Session arrives, the callback builds an asynchronous
 * IStdntClassTimer proxy, registers a "get" callback that prints the ClassTimer, and sends a
 * request for one class.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.request.GetClassTimerRequest;
import com.talrorel.api.common.response.ClassTimer;
import com.talrorel.api.common.response.Session;
import com.talrorel.api.stdnt.interfaces.IStdntClassTimer;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.demo.callback.LoginCallback;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import okhttp3.Call;
import okhttp3.Response;

public class ClassTimerDemo extends BaseDemo {
	
    public static void main(String[] args) throws Exception {
		new ClassTimerDemo().test();
	}
    
    public void test() throws BusException {
    	authority(new LoginCallback() {
    		public void onSuccess(Session session) {
    			try {
    				// The proxy is built only after login. This class does not override
    				// getAuthorityBaseUrl, so the login step uses whatever the parent supplies.
    				IStdntClassTimer api = new TalrorelServiceBuilder<IStdntClassTimer>(IStdntClassTimer.class)
    						.handler(OkhttpHandler.instance())
    						.async(true)
    						.baseUrl("http://localhost:9191/talrorel_api_stdnt")
    						.registerCallback(new OkhttpCallbackAdapter<GetClassTimerRequest, ClassTimer>("get") {
		    	        		
		    	        		public void onSuccess(Call call, Response response, ClassTimer t) {
		    	        			System.out.println(t);
		    	        		}
    	        			})
    						.build();
    				GetClassTimerRequest req = new GetClassTimerRequest();
    				req.setSession(session);
    				req.setClassId(101028);
    				// The return value is ignored, so the timer appears only through the callback.
    				api.get(req);
    			} catch(Exception e) {
    				e.printStackTrace();
    			}
    		}
    	});
    }
    
}
