/*
 * Exercises three student class calls (list, detail and quit), each behind the inherited authority
 * login; main runs only the list case. Every test method passes a LoginCallback whose onSuccess
 * builds a fresh async IStdntClass client on the student endpoint. It registers an
 * OkhttpCallbackAdapter named after the method it calls, sets the Session on the request and
 * invokes that method. The call's return value is ignored, so output comes only from the adapter
 * printing the value it receives, and any exception inside the callback is printed and swallowed.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.request.TalrorelRequest;
import com.talrorel.api.common.response.Session;
import com.talrorel.api.stdnt.interfaces.IStdntClass;
import com.talrorel.api.stdnt.request.StdntClassDetailRequest;
import com.talrorel.api.stdnt.request.StdntQuitClassRequest;
import com.talrorel.api.stdnt.response.StdntClassDetailResponse;
import com.talrorel.api.stdnt.response.StdntClassListResponse;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.demo.callback.LoginCallback;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import okhttp3.Call;
import okhttp3.Response;

public class StdntClassDemo extends BaseDemo{

    public static void main(String[] args) throws Exception {
        StdntClassDemo demo = new StdntClassDemo();
        demo.testList();
    }

    /**
     * The only BusException source here is authority; building the client and sending the request
     * happen inside onSuccess.
     */
    public void testList() throws BusException {
        authority(new LoginCallback() {
            @Override
            public void onSuccess(Session session) {
                try {
                    IStdntClass isc = new TalrorelServiceBuilder<>(IStdntClass.class)
                            .handler(OkhttpHandler.instance())
                            .async(true)
                            .baseUrl("http://localhost:9191/talrorel_api_stdnt")
                            .registerCallback(new OkhttpCallbackAdapter<TalrorelRequest, StdntClassListResponse>("list") {

                                @Override
                                public void onSuccess(Call call, Response response, StdntClassListResponse value) {
                                    System.out.println(value);
                                }
                            })
                            .build();
                    // list takes the plain TalrorelRequest, and the session is the only field set on
                    // it.
                    TalrorelRequest request = new TalrorelRequest();
                    request.setSession(session);
                    // The return value is discarded, so results are visible only through the
                    // adapter above.
                    isc.list(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Requests the detail of class 101034 and prints it through the adapter; main does not call
     * this method.
     */
    public void testDetail() throws BusException {
        authority(new LoginCallback() {
            @Override
            public void onSuccess(Session session) {
                try {
                    IStdntClass isc = new TalrorelServiceBuilder<>(IStdntClass.class)
                            .handler(OkhttpHandler.instance())
                            .async(true)
                            .baseUrl("http://localhost:9191/talrorel_api_stdnt")
                            .registerCallback(new OkhttpCallbackAdapter<StdntClassDetailRequest, StdntClassDetailResponse>("detail") {
                                @Override
                                public void onSuccess(Call call, Response response, StdntClassDetailResponse value) {
                                    System.out.println(value);
                                }
                            })
                            .build();
                    StdntClassDetailRequest request = new StdntClassDetailRequest();
                    request.setSession(session);
                    request.setClassId(101034);
                    isc.detail(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Sends a quit request for class 101034, the same id testDetail reads. The adapter is typed
     * Object because it only prints whatever value it receives.
     */
    public void testQuit() throws BusException {
        authority(new LoginCallback() {
            @Override
            public void onSuccess(Session session) {
                try {
                    IStdntClass isc = new TalrorelServiceBuilder<>(IStdntClass.class)
                            .handler(OkhttpHandler.instance())
                            .async(true)
                            .baseUrl("http://localhost:9191/talrorel_api_stdnt")
                            .registerCallback(new OkhttpCallbackAdapter<StdntQuitClassRequest, Object>("quit") {
                                @Override
                                public void onSuccess(Call call, Response response, Object value) {
                                    System.out.println(value);
                                }
                            })
                            .build();
                    StdntQuitClassRequest request = new StdntQuitClassRequest();
                    request.setSession(session);
                    request.setClassId(101034);
                    // Nothing from this call is used here; any outcome shows only through the
                    // adapter or the catch below.
                    isc.quit(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

}
