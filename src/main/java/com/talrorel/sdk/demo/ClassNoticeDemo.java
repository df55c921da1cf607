/*
 * Exercises the class-notice service after login. test passes a LoginCallback to the inherited
 * authority step, and when a Session arrives the callback runs add. list and add each build an
 * asynchronous IClassNotice proxy over OkhttpHandler and register a callback under the method they
 * call. Each then sends a ClassNoticeRequest carrying the session. BusException is caught per
 * call, and any other exception reaches test's catch.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.interfaces.IClassNotice;
import com.talrorel.api.common.request.ClassNoticeRequest;
import com.talrorel.api.common.response.ClassNoticeInfo;
import com.talrorel.api.common.response.ClassNoticeListResponse;
import com.talrorel.api.common.response.Session;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.demo.callback.LoginCallback;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import okhttp3.Call;
import okhttp3.Response;

public class ClassNoticeDemo extends BaseDemo {
	
    public static void main(String[] args) throws Exception {
		new ClassNoticeDemo().test();
	}
    
    public void test() throws BusException {
    	// Only add runs from main; list is reached only if called here.
    	authority(new LoginCallback() {
    		public void onSuccess(Session session) {
    			try {
    				add(session);
    			} catch(Exception e) {
    				e.printStackTrace();
    			}
    		}
    	});
    }
    
    /**
     * Overrides the inherited base URL hook with the server that both list and add use.
     */
    protected String getAuthorityBaseUrl() {
    	return "http://192.168.1.10:7089/talrorel_api_common";
    }
    
    public void list(final Session session) throws Exception {
        IClassNotice api = new TalrorelServiceBuilder<IClassNotice>(IClassNotice.class)
        		.handler(OkhttpHandler.instance())
        		.async(true)
        		.baseUrl("http://192.168.1.10:7089/talrorel_api_common")
        		.registerCallback(new OkhttpCallbackAdapter<ClassNoticeRequest, ClassNoticeListResponse>("getClassNoticeList") {
	    	        public void onSuccess(Call call, Response response, ClassNoticeListResponse noticeList) {
	    	        	System.out.println(noticeList);
	    	        }
	    		})
        		.build();
        
        try {
        	ClassNoticeRequest req = new ClassNoticeRequest();
        	req.setSession(session);
        	// The list query sends both an id and a class id.
        	req.setId(1);
        	req.setClassId(101000);
        	System.out.println(api.getClassNoticeList(req));
        } catch (BusException e) {
        	e.printStackTrace();
        }
    }
    
    public void add(Session session) throws Exception {
        IClassNotice api = new TalrorelServiceBuilder<IClassNotice>(IClassNotice.class)
        		.handler(OkhttpHandler.instance())
        		.async(true)
				.baseUrl("http://192.168.1.10:7089/talrorel_api_common")
        		.registerCallback(new OkhttpCallbackAdapter<ClassNoticeRequest, ClassNoticeInfo>("addClassNotice") {
	    	        public void onSuccess(Call call, Response response, ClassNoticeInfo notice) {
	    	        	System.out.println(notice);
	    	        }
	    		})
        		.build();
        
        try {
        	ClassNoticeRequest req = new ClassNoticeRequest();
        	req.setSession(session);
        	// A new notice needs a class id, a title and content; no id is set.
        	req.setClassId(101000);
        	req.setTitle("公告公告公告公告公告~~");
        	req.setCntnt("内容内容内容内容内容~~");
        	System.out.println(api.addClassNotice(req));
        } catch (BusException e) {
        	e.printStackTrace();
        }
    }
}
