/*
 * Fetches startup ad info without any login or Session. main calls asyncGetAdInfo, which builds an
 * asynchronous IAppStartupInfo proxy over the static handler, prints the outgoing request as JSON
 * and sends it. The getAdInfo callback prints the response as JSON through the same static
 * ObjectMapper.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.interfaces.IAppStartupInfo;
import com.talrorel.api.common.request.GetAdInfoRequest;
import com.talrorel.api.common.response.GetAdInfoResponse;
import com.talrorel.common.enums.AppSrc;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import okhttp3.Call;
import okhttp3.Response;

import org.codehaus.jackson.map.ObjectMapper;

public class AppStartupInfoDemo {
    
    /**
     * Static, so every proxy built in this class uses this one OkhttpHandler instance.
     */
    public final static TalrorelHttpHandler handler = OkhttpHandler.instance();
    
    /**
     * Shared by the request dump in asyncGetAdInfo and the response dump in the callback.
     */
    private static ObjectMapper objectMapper = new ObjectMapper();
    
    public static void main(String[] args) throws Exception {
    	asyncGetAdInfo();
    }
    
    public static void asyncGetAdInfo() throws Exception {
        IAppStartupInfo api = new TalrorelServiceBuilder<IAppStartupInfo>(IAppStartupInfo.class)
        			.handler(handler)
        			.async(true)
        			.baseUrl("http://localhost:8080/talrorel_api_common")
        			.registerCallback(new OkhttpCallbackAdapter<GetAdInfoRequest, GetAdInfoResponse>("getAdInfo") {
        				
		    	        public final void onSuccess(Call call, Response response, GetAdInfoResponse rsp) {
		    	           // Any serialization exception is caught and dropped, so nothing
		    	           // propagates out of the callback.
		    	           try {
		    	        	   System.out.println(objectMapper.writeValueAsString(rsp));
		    	           } catch (Exception e) {}
		    	        }
		    		})
        			.build();
        GetAdInfoRequest req = new GetAdInfoRequest();
        // The only field set is the app source; no session is attached.
        req.setAppSrc(AppSrc.TEACHER);
        System.out.println(objectMapper.writeValueAsString(req));
        // The return value is ignored, so output comes from the callback.
        api.getAdInfo(req);
    }
}
