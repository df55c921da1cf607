/*
 * Reports this device's id, model and app version to a statistics endpoint. getInstance returns a
 * lazily created singleton. captureDeviceInfo builds an IDevice client with the OkHttp handler and
 * async mode, fills a CaptureDeviceRequest from DeviceUtil's cached DeviceInfo and calls capture.
 * Both the response and any error are ignored.
 */
package com.talrorel.teacher.statistics;

import com.talrorel.api.common.interfaces.IDevice;
import com.talrorel.api.common.request.CaptureDeviceRequest;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.sdk.utils.ServerUrls;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.net.OkHttpHandler;
import com.talrorel.teacher.net.ResponseCallback;
import com.talrorel.teacher.statistics.device.DeviceInfo;
import com.talrorel.teacher.statistics.device.DeviceUtil;

import okhttp3.Call;

/**
 * 统计: 启动时上报设备信息 (设备号, 机型, 应用版本)
 */
public class StatisticsManager {

    private static final String BASE_URL = "http://api2.edu-app.example/api_common";

    private static StatisticsManager instance;

    private StatisticsManager() {
    }

    /**
     * synchronized, so two threads calling at the same moment cannot create two instances.
     */
    public static synchronized StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    /**
     * 上报设备信息, 结果不影响使用
     */
    public void captureDeviceInfo() {
        // A new client is built on every call to captureDeviceInfo; the empty onResponse and
        // onError mean the outcome of the upload is never seen by the app.
        IDevice device = new TalrorelServiceBuilder<>(IDevice.class)
                .handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option()))
                .async(true)
                .baseUrl(ServerUrls.rewrite(BASE_URL))
                .registerCallback(new ResponseCallback<CaptureDeviceRequest, Object>("capture",
                        TeacherApplication.getInstance().getApplicationContext()) {
                    @Override
                    public void onResponse(Object response, int id) {
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }
                })
                .build();
        // The first use reads the values from the system; later calls get the same cached
        // DeviceInfo.
        DeviceInfo info = DeviceUtil.getM_cDeviceInfo();
        CaptureDeviceRequest request = new CaptureDeviceRequest();
        request.setDevId(info.getM_strDeviceId());
        request.setModel(info.getM_strModel());
        request.setAppVer(info.getM_strAppVer());
        // A BusException is only printed, so a failed report never reaches the caller.
        try {
            device.capture(request);
        } catch (BusException e) {
            e.printStackTrace();
        }
    }
}
