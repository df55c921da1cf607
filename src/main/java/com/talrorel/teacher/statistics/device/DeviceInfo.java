/*
 * Mutable holder for a device id, model name and app version that DeviceUtil fills and
 * StatisticsManager reads when it builds the device report.
 */
package com.talrorel.teacher.statistics.device;

/**
 * 设备信息: 设备号, 机型, 应用版本
 */
public class DeviceInfo {
    /**
     * Either ANDROID_ID or a random id stored on the device, as chosen by DeviceUtil.getDeviceId.
     */
    private String m_strDeviceId;
    private String m_strModel;
    private String m_strAppVer;

    public String getM_strDeviceId() {
        return m_strDeviceId;
    }

    public void setM_strDeviceId(String m_strDeviceId) {
        this.m_strDeviceId = m_strDeviceId;
    }

    public String getM_strModel() {
        return m_strModel;
    }

    public void setM_strModel(String m_strModel) {
        this.m_strModel = m_strModel;
    }

    public String getM_strAppVer() {
        return m_strAppVer;
    }

    public void setM_strAppVer(String m_strAppVer) {
        this.m_strAppVer = m_strAppVer;
    }
}
