/*
 * Lists teachers a student can add as contacts, after login. test passes a LoginCallback to the
 * inherited authority step, and when a Session arrives the callback calls tchrList. tchrList
 * builds an asynchronous IContractsAddable proxy whose "tchrList" callback prints the response. It
 * then sends a request carrying only the session. BusException is caught locally, and other
 * exceptions reach test's catch.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.response.Session;
import com.talrorel.api.stdnt.interfaces.IContractsAddable;
import com.talrorel.api.stdnt.request.ContractsAddableTchrListRequest;
import com.talrorel.api.stdnt.response.ContractsAddableTchrListResponse;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.demo.callback.LoginCallback;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import okhttp3.Call;
import okhttp3.Response;

public class ContactsAddableDemo extends BaseDemo {
	
    public static void main(String[] args) throws Exception {
		new ContactsAddableDemo().test();
	}
    
    public void test() throws BusException {
    	authority(new LoginCallback() {
    		public void onSuccess(Session session) {
    			try {
    				tchrList(session);
    			} catch(Exception e) {
    				e.printStackTrace();
    			}
    		}
    	});
    }
    
    /**
     * Login uses the common service path on this host, while tchrList calls the student service
     * path on the same host.
     */
    protected String getAuthorityBaseUrl() {
    	return "http://192.168.1.10:7089/talrorel_api_common";
    }
    
    public void tchrList(final Session session) throws Exception {
        IContractsAddable api = new TalrorelServiceBuilder<IContractsAddable>(IContractsAddable.class)
        		.handler(OkhttpHandler.instance())
        		.async(true)
        		.baseUrl("http://192.168.1.10:7089/talrorel_api_stdnt")
        		.registerCallback(new OkhttpCallbackAdapter<ContractsAddableTchrListRequest, ContractsAddableTchrListResponse>("tchrList") {
	    	        public void onSuccess(Call call, Response response, ContractsAddableTchrListResponse tchrList) {
	    	        	System.out.println(tchrList);
	    	        }
	    		})
        		.build();
        
        try {
        	ContractsAddableTchrListRequest req = new ContractsAddableTchrListRequest();
        	// The session is the only field set, so the request has no filter beyond who is logged
        	// in.
        	req.setSession(session);
        	// Output appears twice: once from this direct return value and once from the callback.
        	System.out.println(api.tchrList(req));
        } catch (BusException e) {
        	e.printStackTrace();
        }
    }
    
}
