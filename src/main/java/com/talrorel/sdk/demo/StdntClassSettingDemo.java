/*
 * Fetches the settings detail of class 101056 for the logged-in student. main calls testDetail,
 * which hands the inherited authority step a LoginCallback. Its onSuccess builds an async
 * IStdntClassSetting client with a detail adapter, sets the Session and class id on the request
 * and calls detail. Output comes from the adapter printing the value it receives, and exceptions
 * in the callback are printed and swallowed.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.response.Session;
import com.talrorel.api.stdnt.interfaces.IStdntClassSetting;
import com.talrorel.api.stdnt.request.StdntClassSettingDetailRequest;
import com.talrorel.api.stdnt.response.StdntClassSettingDetailResponse;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.demo.callback.LoginCallback;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import okhttp3.Call;
import okhttp3.Response;

public class StdntClassSettingDemo extends BaseDemo{

    public static void main(String[] args) throws Exception {
        StdntClassSettingDemo demo = new StdntClassSettingDemo();
        demo.testDetail();
    }

    public void testDetail() throws BusException {
        authority(new LoginCallback() {
            @Override
            public void onSuccess(Session session) {
                try {
                    IStdntClassSetting setting = new TalrorelServiceBuilder<>(IStdntClassSetting.class)
                            .handler(OkhttpHandler.instance())
                            .async(true)
                            .baseUrl("http://localhost:9191/talrorel_api_stdnt")
                            .registerCallback(new OkhttpCallbackAdapter<StdntClassSettingDetailRequest, StdntClassSettingDetailResponse>("detail") {
                                @Override
                                public void onSuccess(Call call, Response response, StdntClassSettingDetailResponse value) {
                                    System.out.println(value);
                                }
                            })
                            .build();
                    StdntClassSettingDetailRequest request = new StdntClassSettingDetailRequest();
                    request.setSession(session);
                    request.setClassId(101056);
                    // The direct return is ignored, so the adapter's printout is the only result
                    // shown.
                    setting.detail(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

}
