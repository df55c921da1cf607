/*
 * Builds and caches one DeviceInfo on first request, from a device id, Build.MODEL and the
 * application's version name. The getter is synchronized, so concurrent first calls fill the cache
 * only once. getDeviceId prefers ANDROID_ID and otherwise falls back to a random id kept in
 * private shared preferences.
 */
package com.talrorel.teacher.statistics.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.talrorel.teacher.common.TeacherApplication;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * 读取本机设备信息, 首次使用时从系统读取一次
 */
public class DeviceUtil {

    /**
     * Stays null until the first getM_cDeviceInfo call, then is reused for the life of the
     * process.
     */
    private static DeviceInfo m_cDeviceInfo;

    public static synchronized DeviceInfo getM_cDeviceInfo() {
        if (m_cDeviceInfo == null) {
            Context context = TeacherApplication.getContext();
            DeviceInfo info = new DeviceInfo();
            info.setM_strDeviceId(getDeviceId(context));
            info.setM_strModel(Build.MODEL);
            info.setM_strAppVer(TeacherApplication.getInstance().getVersionName());
            m_cDeviceInfo = info;
        }
        return m_cDeviceInfo;
    }

    /**
     * ANDROID_ID; 取不到时用本机生成并保存的UUID
     */
    private static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // isBlank treats null, empty and whitespace-only values alike, so each of them leads to
        // the stored fallback id.
        if (StringUtils.isBlank(deviceId)) {
            SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
            deviceId = prefs.getString("deviceId", null);
            // The id is generated only while none is saved; later calls read it back, so the
            // fallback id stays stable until the app's data is cleared.
            if (deviceId == null) {
                // The 36-character UUID string loses its four hyphens, leaving 32 hex characters.
                deviceId = UUID.randomUUID().toString().replace("-", "");
                // commit writes synchronously, so the id is on disk before it is returned.
                prefs.edit().putString("deviceId", deviceId).commit();
            }
        }
        return deviceId;
    }
}
