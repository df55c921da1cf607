/*
 * Sends one asynchronous device-capture request through an IDevice proxy built over the shared
 * OkhttpHandler, printing the request as JSON first. The success callback is empty, so that JSON
 * line is the only output this demo produces.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.interfaces.IDevice;
import com.talrorel.api.common.request.CaptureDeviceRequest;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import okhttp3.Call;
import okhttp3.Response;

import org.codehaus.jackson.map.ObjectMapper;

public class DeviceDemo {

    public static final TalrorelHttpHandler handler = OkhttpHandler.instance();
    /**
     * Jackson mapper used only to print the request body.
     */
    private static ObjectMapper objectMapper = new ObjectMapper();


    public static void main(String[] args) throws Exception {
        asyncCaptureDevice();
    }

    public static void asyncCaptureDevice() throws Exception {
        IDevice device = new TalrorelServiceBuilder<>(IDevice.class).handler(handler).async(true)
                .registerCallback(new OkhttpCallbackAdapter<CaptureDeviceRequest, Object>("capture") {
                    @Override
                    public final void onSuccess(Call call, Response iResponse, Object message) {

                    }
                }).build();

        CaptureDeviceRequest req = new CaptureDeviceRequest();
        req.setDevId("device id 004");
        req.setModel("test model 004");
        req.setAppVer("v1.3.2");

        // Prints the request as Jackson serializes it, before it is sent.
        System.out.println(objectMapper.writeValueAsString(req));

        device.capture(req);
    }

}
