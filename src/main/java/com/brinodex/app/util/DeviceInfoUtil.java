/*
 * Builds device identity data for requests as a DeviceInfoReqVO, and separately as an MD5 hex
 * digest of ANDROID_ID. Neither reader throws: both fall back to the literal unknown.
 * getSimpleDeviceInfo returns fixed test values without needing a Context.
 */
package com.brinodex.app.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.brinodex.app.bean.DeviceInfoReqVO;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 设备信息工具类
 */
public class DeviceInfoUtil {
    private static final String TAG = "DeviceInfoUtil";

    /**
     * 获取设备信息
     */
    public static DeviceInfoReqVO getDeviceInfo(Context context) {
        DeviceInfoReqVO deviceInfo = new DeviceInfoReqVO();
        
        try {
            // 获取设备ID
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // ANDROID_ID can come back null, and then the placeholder is stored instead.
            deviceInfo.setDeviceId(deviceId != null ? deviceId : "unknown");
            
            // 获取设备类型
            deviceInfo.setDeviceType("Android");
            
            // 获取设备型号
            deviceInfo.setDeviceModel(Build.MANUFACTURER + " " + Build.MODEL);
            
            // 获取操作系统版本
            deviceInfo.setOsVersion("Android " + Build.VERSION.RELEASE);
            
            Log.d(TAG, "Device Info: " + deviceInfo.toString());
            
        } catch (Exception e) {
            // Any exception resets all four fields, replacing values already set before the
            // failure, so every field is filled on return.
            Log.e(TAG, "Error getting device info: " + e.getMessage());
            // 如果获取失败，使用默认值
            deviceInfo.setDeviceId("unknown");
            deviceInfo.setDeviceType("Android");
            deviceInfo.setDeviceModel("Unknown Device");
            deviceInfo.setOsVersion("Android Unknown");
        }
        
        return deviceInfo;
    }


    /**
     * 生成设备ID的MD5哈希
     */
    public static String getDeviceIdMD5(Context context) {
        try {
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null ID returns the same string as the catch branches, so callers cannot tell a
            // missing ID from a hashing failure.
            if (deviceId == null) {
                return "unknown";
            }
            
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(deviceId.getBytes());
            StringBuilder hexString = new StringBuilder();
            
            // Hex-encodes the 16-byte digest into 32 lowercase characters: 0xff & b turns byte -1
            // into 255, giving ff, and 0x0a gives a, so a 0 is prepended to make 0a.
            for (byte b : digest) {
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "MD5 algorithm not found: " + e.getMessage());
            return "unknown";
        } catch (Exception e) {
            Log.e(TAG, "Error getting device ID MD5: " + e.getMessage());
            return "unknown";
        }
    }

    /**
     * 获取简单设备信息（用于测试）
     */
    public static DeviceInfoReqVO getSimpleDeviceInfo() {
        DeviceInfoReqVO deviceInfo = new DeviceInfoReqVO();
        deviceInfo.setDeviceId("test_device_001");
        deviceInfo.setDeviceType("Android");
        deviceInfo.setDeviceModel("Test Device");
        deviceInfo.setOsVersion("Android 13");
        return deviceInfo;
    }
}
