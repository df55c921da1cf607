/*
 * Runs student class-period calls behind the inherited authority login. testCheckin checks in to
 * one period, testList lists the periods of one class, and main runs only testList. Each method
 * passes a LoginCallback whose onSuccess builds a new async IStdntClassPeriod client on the
 * student endpoint, with an adapter named after the method it then calls, so results appear only
 * through the adapter's printed value. Exceptions raised while building the client or calling it
 * are caught and printed inside onSuccess.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.request.CheckinRequest;
import com.talrorel.api.common.request.ClassPeriodListRequest;
import com.talrorel.api.common.response.ClassPeriodListResponse;
import com.talrorel.api.common.response.Session;
import com.talrorel.api.stdnt.interfaces.IStdntClassPeriod;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.demo.callback.LoginCallback;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import okhttp3.Call;
import okhttp3.Response;

public class StdntClassPeriodDemo extends BaseDemo{

    public static void main(String[] args) throws Exception {
        StdntClassPeriodDemo demo = new StdntClassPeriodDemo();
        demo.testList();
    }

    /**
     * Checks in to period 21 for the logged-in student. The callback is typed Object because it
     * only prints the value, and main does not call this method.
     */
    public void testCheckin() throws BusException {
        authority(new LoginCallback() {
            @Override
            public void onSuccess(Session session) {
                try {
                    IStdntClassPeriod period = new TalrorelServiceBuilder<>(IStdntClassPeriod.class)
                            .handler(OkhttpHandler.instance())
                            .async(true)
                            .baseUrl("http://localhost:9191/talrorel_api_stdnt")
                            .registerCallback(new OkhttpCallbackAdapter<CheckinRequest, Object>("checkin") {
                                @Override
                                public void onSuccess(Call call, Response response, Object value) {
                                    System.out.println(value);
                                }
                            })
                            .build();

                    CheckinRequest request = new CheckinRequest();
                    request.setSession(session);
                    request.setPeriodId(21);
                    // The direct return value is ignored; any result shows only through the
                    // checkin adapter.
                    period.checkin(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Lists periods for class 101028, with the ClassPeriodListResponse printed by the list
     * adapter.
     */
    public void testList() throws BusException {
        authority(new LoginCallback() {
            @Override
            public void onSuccess(Session session) {
                try {
                    IStdntClassPeriod period = new TalrorelServiceBuilder<>(IStdntClassPeriod.class)
                            .handler(OkhttpHandler.instance())
                            .async(true)
                            .baseUrl("http://localhost:9191/talrorel_api_stdnt")
                            .registerCallback(new OkhttpCallbackAdapter<ClassPeriodListRequest, ClassPeriodListResponse>("list") {
                                @Override
                                public void onSuccess(Call call, Response response, ClassPeriodListResponse value) {
                                    System.out.println(value);
                                }
                            })
                            .build();

                    ClassPeriodListRequest request = new ClassPeriodListRequest();
                    request.setSession(session);
                    request.setClassId(101028);
                    // The return of list is discarded, so the adapter's printout is the only
                    // output on success.
                    period.list(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

}
