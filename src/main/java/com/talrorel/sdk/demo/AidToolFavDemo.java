/*
 * Runs calls against the favourite aid-tool service once a login has produced a Session. main
 * calls test, which passes a LoginCallback to the inherited authority step; when that callback
 * receives a Session it runs del. list, add and del each build their own asynchronous IAidToolFav
 * proxy on the shared OkhttpHandler instance and register a callback named after the one interface
 * method they invoke. Each then fills an AidToolFavRequest with the session and calls that method.
 * Each method catches its own BusException; any other exception rises to the catch in test's
 * callback, which prints it.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.interfaces.IAidToolFav;
import com.talrorel.api.common.request.AidToolFavRequest;
import com.talrorel.api.common.response.Session;
import com.talrorel.api.stdnt.response.AidToolFavListResponse;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.demo.callback.LoginCallback;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import okhttp3.Call;
import okhttp3.Response;

public class AidToolFavDemo extends BaseDemo {
	
    public static void main(String[] args) throws Exception {
		new AidToolFavDemo().test();
	}
    
    public void test() throws BusException {
    	// Only del is reached from main, and list and add run only if called from here. The catch
    	// also covers the broader Exception that all three methods declare, so nothing escapes the
    	// login callback.
    	authority(new LoginCallback() {
    		public void onSuccess(Session session) {
    			try {
    				del(session);
    			} catch(Exception e) {
    				e.printStackTrace();
    			}
    		}
    	});
    }
    
    /**
     * Overrides the inherited base URL hook, using the same server as list and del.
     */
    protected String getAuthorityBaseUrl() {
    	return "http://192.168.1.10:7089/talrorel_api_common";
    }
    
    public void list(final Session session) throws Exception {
        IAidToolFav api = new TalrorelServiceBuilder<IAidToolFav>(IAidToolFav.class)
        		.handler(OkhttpHandler.instance())
        		.async(true)
        		.baseUrl("http://192.168.1.10:7089/talrorel_api_common")
        		.registerCallback(new OkhttpCallbackAdapter<AidToolFavRequest, AidToolFavListResponse>("getAidToolFavList") {
	    	        public void onSuccess(Call call, Response response, AidToolFavListResponse aidToolFavList) {
	    	        	System.out.println(aidToolFavList);
	    	        }
	    		})
        		.build();
        
        try {
        	AidToolFavRequest req = new AidToolFavRequest();
        	req.setSession(session);
        	// The direct return value is printed here, and the callback also prints whatever
        	// result it receives.
        	System.out.println(api.getAidToolFavList(req));
        } catch (BusException e) {
        	e.printStackTrace();
        }
    }
    
    public void add(Session session) throws Exception {
        IAidToolFav api = new TalrorelServiceBuilder<IAidToolFav>(IAidToolFav.class)
        		.handler(OkhttpHandler.instance())
        		.async(true)
        		.baseUrl("http://localhost:8008/talrorel_api_common")
        		.registerCallback(new OkhttpCallbackAdapter<AidToolFavRequest, Integer>("addAidToolFav") {
	    	        public void onSuccess(Call call, Response response, Integer aidToolFav) {
	    	        	System.out.println(aidToolFav);
	    	        }
	    		})
        		.build();
        
        try {
        	AidToolFavRequest req = new AidToolFavRequest();
        	req.setSession(session);
        	// Ids go as a single comma-separated string, five entries here, not as a collection.
        	req.setIds("1,2,3,4,5");
        	System.out.println(api.addAidToolFav(req));
        } catch (BusException e) {
        	e.printStackTrace();
        }
    }
    
    public void del(Session session) throws Exception {
        IAidToolFav api = new TalrorelServiceBuilder<IAidToolFav>(IAidToolFav.class)
        		.handler(OkhttpHandler.instance())
        		.async(true)
				.baseUrl("http://192.168.1.10:7089/talrorel_api_common")
        		.registerCallback(new OkhttpCallbackAdapter<AidToolFavRequest, Integer>("deleteAidFavTool") {
	    	        public void onSuccess(Call call, Response response, Integer id) {
	    	        	System.out.println(id);
	    	        }
	    		})
        		.build();
        
        try {
        	AidToolFavRequest req = new AidToolFavRequest();
        	req.setSession(session);
        	// Deletion takes one numeric id, unlike add, which takes the comma-separated ids
        	// string.
        	req.setId(140);
        	System.out.println(api.deleteAidFavTool(req));
        } catch (BusException e) {
        	e.printStackTrace();
        }
    }
}
