/*
 * Exercises the aid-tool sharing service after login. test passes a LoginCallback to the inherited
 * authority step, and when a Session arrives the callback runs list. list and add each build an
 * asynchronous IAidToolShare proxy over OkhttpHandler, register a callback under the name of the
 * method they call, and send an AidToolShareRequest carrying the session. BusException is caught
 * per call, and other exceptions reach test's catch.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.interfaces.IAidToolShare;
import com.talrorel.api.common.request.AidToolShareRequest;
import com.talrorel.api.common.response.AidToolShareListResponse;
import com.talrorel.api.common.response.Session;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.demo.callback.LoginCallback;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import okhttp3.Call;
import okhttp3.Response;

public class AidToolShareDemo extends BaseDemo {
	
    public static void main(String[] args) throws Exception {
		new AidToolShareDemo().test();
	}
    
    public void test() throws BusException {
    	// Only list runs from main; add is reached only if called here.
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
    
    /**
     * Overrides the inherited base URL hook with the same server and port that list uses.
     */
    protected String getAuthorityBaseUrl() {
    	return "http://192.168.1.10:8089/talrorel_api_common";
    }
    
    public void list(final Session session) throws Exception {
        IAidToolShare api = new TalrorelServiceBuilder<IAidToolShare>(IAidToolShare.class)
        		.handler(OkhttpHandler.instance())
        		.async(true)
        		.baseUrl("http://192.168.1.10:8089/talrorel_api_common")
        		.registerCallback(new OkhttpCallbackAdapter<AidToolShareRequest, AidToolShareListResponse>("getAidToolShareList") {
	    	        public void onSuccess(Call call, Response response, AidToolShareListResponse aidToolShareList) {
	    	        	System.out.println(aidToolShareList);
	    	        }
	    		})
        		.build();
        
        try {
        	AidToolShareRequest req = new AidToolShareRequest();
        	req.setSession(session);
        	// The list query sends both an id and a single classId.
        	req.setId(1);
        	req.setClassId(52);
        	System.out.println(api.getAidToolShareList(req));
        } catch (BusException e) {
        	e.printStackTrace();
        }
    }
    
    public void add(Session session) throws Exception {
        IAidToolShare api = new TalrorelServiceBuilder<IAidToolShare>(IAidToolShare.class)
        		.handler(OkhttpHandler.instance())
        		.async(true)
				.baseUrl("http://192.168.1.10:7089/talrorel_api_common")
        		.registerCallback(new OkhttpCallbackAdapter<AidToolShareRequest, Integer>("insertAidToolShare") {
	    	        public void onSuccess(Call call, Response response, Integer aidToolShare) {
	    	        	System.out.println(aidToolShare);
	    	        }
	    		})
        		.build();
        
        try {
        	AidToolShareRequest req = new AidToolShareRequest();
        	req.setSession(session);
        	req.setId(1);
        	// Target classes are sent as one comma-separated string, three ids here, alongside the
        	// single id.
        	req.setClassIds("101002,101000,101011");
        	System.out.println(api.insertAidToolShare(req));
        } catch (BusException e) {
        	e.printStackTrace();
        }
    }
}
