/*
 * Carries the device's id, type, model and OS version inside a login request, with setters for
 * filling it in and getters for serialization.
 */
package com.brinodex.app.bean;

/** 登录请求中的设备信息 */
public class DeviceInfoReqVO {
    private String deviceId;
    private String deviceType;
    private String deviceModel;
    private String osVersion;

    public String getDeviceId() { return deviceId; }
    public String getDeviceType() { return deviceType; }
    public String getDeviceModel() { return deviceModel; }
    public String getOsVersion() { return osVersion; }

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
    public void setDeviceModel(String deviceModel) { this.deviceModel = deviceModel; }
    public void setOsVersion(String osVersion) { this.osVersion = osVersion; }

    /**
     * Quotes each of the four fields, so a null field prints as 'null' and an empty field prints
     * as ''. This keeps the two cases apart in logs.
     */
    @Override
    public String toString() {
        return "DeviceInfoReqVO{deviceId='" + deviceId + "', deviceType='" + deviceType
                + "', deviceModel='" + deviceModel + "', osVersion='" + osVersion + "'}";
    }
}
