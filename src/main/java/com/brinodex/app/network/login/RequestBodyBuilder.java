/*
 * Builds the JSON request bodies for login, binding, password, message, feedback, report and
 * discussion calls, each as an OkHttp RequestBody tagged with one shared JSON media type. Every
 * public static method follows the same pattern: it fills a fresh JSONObject, catches and prints
 * any exception, and then serializes whatever was filled by that point. The login,
 * third-party-code, bind and password-login builders come in pairs. The plain variant nests a
 * fixed deviceInfo object. The WithDeviceInfo variant copies the fields from a DeviceInfoReqVO,
 * using a fallback for each field whose getter returns null, and using the fixed object when the
 * whole argument is null. The class keeps no state besides the media type, so the methods need no
 * particular call order.
 */
package com.brinodex.app.network.login;

import android.util.Log;

import com.brinodex.app.bean.DeviceInfoReqVO;
import com.brinodex.app.bean.ReportRequestBean;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求Body构建器
 */
public class RequestBodyBuilder {
    /**
     * Every builder shares this media type. Its charset parameter makes RequestBody.create encode
     * the serialized JSON string as UTF-8.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Sends accessToken together with the fixed deviceInfo object. A null token makes
     * JSONObject.put drop the key, so the body then holds only the nested deviceInfo object.
     */
    public static RequestBody createOneBody(String accessToken) {
        
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", accessToken);
            // 使用默认设备信息
            JSONObject deviceInfoDict = new JSONObject();
            deviceInfoDict.put("deviceId", "android_device_001");
            deviceInfoDict.put("deviceType", "Android");
            deviceInfoDict.put("deviceModel", "Android Device");
            deviceInfoDict.put("osVersion", "Android 13");
            jsonObject.put("deviceInfo", deviceInfoDict);
        } catch (Exception e) {
            // JSONObject.put throws only for a null key or a non-finite number, and the keys here
            // are literals. If an exception did occur, the object filled up to that point would
            // still be serialized and sent, as in every builder below.
            e.printStackTrace();
        }
        
        return RequestBody.create(JSON, jsonObject.toString());
    }
    
    /**
     * 创建包含动态设备信息的请求Body
     * @param accessToken 访问令牌
     * @param deviceInfo 设备信息
     * @return RequestBody
     */
    public static RequestBody createOneBodyWithDeviceInfo(String accessToken, DeviceInfoReqVO deviceInfo) {
        // With a null deviceInfo this produces the same body as createOneBody. Otherwise all four
        // deviceInfo keys are still present. Example: a DeviceInfoReqVO whose deviceId is null and
        // whose osVersion is "14" yields deviceId "unknown" and osVersion "14". The per-field
        // fallbacks differ from the whole-object defaults, so a missing id becomes "unknown"
        // rather than the fixed id.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", accessToken);
            
            // 添加动态设备信息
            if (deviceInfo != null) {
                JSONObject deviceInfoDict = new JSONObject();
                // 添加设备信息映射，确保所有必需字段都存在
                deviceInfoDict.put("deviceId", deviceInfo.getDeviceId() != null ? deviceInfo.getDeviceId() : "unknown");
                // The ternaries matter because put with a null value removes the key instead of
                // writing null. Without them, a null getter would silently leave that field out of
                // the nested object.
                deviceInfoDict.put("deviceType", deviceInfo.getDeviceType() != null ? deviceInfo.getDeviceType() : "Android");
                deviceInfoDict.put("deviceModel", deviceInfo.getDeviceModel() != null ? deviceInfo.getDeviceModel() : "Unknown Device");
                deviceInfoDict.put("osVersion", deviceInfo.getOsVersion() != null ? deviceInfo.getOsVersion() : "Android Unknown");
                jsonObject.put("deviceInfo", deviceInfoDict);
            } else {
                // 如果没有提供设备信息，使用默认值
                JSONObject deviceInfoDict = new JSONObject();
                deviceInfoDict.put("deviceId", "android_device_001");
                deviceInfoDict.put("deviceType", "Android");
                deviceInfoDict.put("deviceModel", "Android Device");
                deviceInfoDict.put("osVersion", "Android 13");
                jsonObject.put("deviceInfo", deviceInfoDict);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RequestBody.create(JSON, jsonObject.toString());
    }

    /**
     * Puts the caller's code under "code", the fixed number 10 under thirdType, and the fixed
     * deviceInfo object. A null code leaves the "code" key out entirely.
     */
    public static RequestBody createWXBody(String code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("thirdType", 10);
            // 使用默认设备信息
            JSONObject deviceInfoDict = new JSONObject();
            deviceInfoDict.put("deviceId", "android_device_001");
            deviceInfoDict.put("deviceType", "Android");
            deviceInfoDict.put("deviceModel", "Android Device");
            deviceInfoDict.put("osVersion", "Android 13");
            jsonObject.put("deviceInfo", deviceInfoDict);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RequestBody.create(JSON, jsonObject.toString());
    }
    
    /**
     * 创建包含动态设备信息的微信登录请求Body
     * @param code 微信授权码
     * @param deviceInfo 设备信息
     * @return RequestBody
     */
    public static RequestBody createWXBodyWithDeviceInfo(String code, DeviceInfoReqVO deviceInfo) {
        // Uses the same top-level keys as createWXBody, with the null-aware deviceInfo mapping of
        // createOneBodyWithDeviceInfo. Only the keys outside deviceInfo differ between the two
        // WithDeviceInfo builders.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("thirdType", 10);
            
            // 添加动态设备信息
            if (deviceInfo != null) {
                // The mapping below is repeated in each WithDeviceInfo builder, so a change to a
                // fallback value must be made in all four places to keep the bodies consistent.
                JSONObject deviceInfoDict = new JSONObject();
                // 添加设备信息映射，确保所有必需字段都存在
                deviceInfoDict.put("deviceId", deviceInfo.getDeviceId() != null ? deviceInfo.getDeviceId() : "unknown");
                deviceInfoDict.put("deviceType", deviceInfo.getDeviceType() != null ? deviceInfo.getDeviceType() : "Android");
                deviceInfoDict.put("deviceModel", deviceInfo.getDeviceModel() != null ? deviceInfo.getDeviceModel() : "Unknown Device");
                deviceInfoDict.put("osVersion", deviceInfo.getOsVersion() != null ? deviceInfo.getOsVersion() : "Android Unknown");
                jsonObject.put("deviceInfo", deviceInfoDict);
            } else {
                // 如果没有提供设备信息，使用默认值
                JSONObject deviceInfoDict = new JSONObject();
                deviceInfoDict.put("deviceId", "android_device_001");
                deviceInfoDict.put("deviceType", "Android");
                deviceInfoDict.put("deviceModel", "Android Device");
                deviceInfoDict.put("osVersion", "Android 13");
                jsonObject.put("deviceInfo", deviceInfoDict);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RequestBody.create(JSON, jsonObject.toString());
    }
    
 
    /**
     * Unlike the bind and login builders, this body carries no deviceInfo. All four values come
     * from the caller, and phone is written under "mobile". Any null argument other than the
     * logged ones simply drops its key.
     */
    public static RequestBody createSendNumberBody(String phone, String scene, String phoneCode,String nationCode) {

        Log.e("devlog11",phoneCode);
        Log.e("devlog2",nationCode);
        JSONObject jsonObject = new JSONObject();
        try {
           
            jsonObject.put("phoneCode", phoneCode);
            jsonObject.put("mobile", phone);
            jsonObject.put("scene", scene);
            jsonObject.put("nationCode", nationCode);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return RequestBody.create(JSON, jsonObject.toString());
    }

    /**
     * confirm is written as a JSON boolean (true or false), not as a string. The fixed deviceInfo
     * object is added after the phone fields, so this body has the same shape as the
     * WithDeviceInfo variant called with a null deviceInfo.
     */
    public static RequestBody createBindNumberBody(String phone, String code, String scene, boolean confirm,String phoneCode,String nationCode) {
        JSONObject jsonObject = new JSONObject();
        try {

            // Each argument fills the key of its own name, except phone, which fills "mobile".
            // Callers must pass them in this order.
            jsonObject.put("phoneCode", phoneCode);
            jsonObject.put("mobile", phone);
            jsonObject.put("nationCode", nationCode);
            jsonObject.put("scene", scene);
            jsonObject.put("code", code);
            jsonObject.put("confirm", confirm);
            // 使用默认设备信息
            JSONObject deviceInfoDict = new JSONObject();
            deviceInfoDict.put("deviceId", "android_device_001");
            deviceInfoDict.put("deviceType", "Android");
            deviceInfoDict.put("deviceModel", "Android Device");
            deviceInfoDict.put("osVersion", "Android 13");
            jsonObject.put("deviceInfo", deviceInfoDict);

        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return RequestBody.create(JSON, jsonObject.toString());
    }
    
    /**
     * 创建包含动态设备信息的手机号绑定请求Body
     * @param phone 手机号
     * @param code 验证码
     * @param scene 场景
     * @param confirm 是否确认
     * @param phoneCode 国家区号
     * @param nationCode 国家代码
     * @param deviceInfo 设备信息
     * @return RequestBody
     */
    public static RequestBody createBindNumberBodyWithDeviceInfo(String phone, String code, String scene, boolean confirm, String phoneCode, String nationCode, DeviceInfoReqVO deviceInfo) {
        // Combines the six top-level keys of createBindNumberBody with the deviceInfo fallback
        // logic shared by the other WithDeviceInfo builders. A null deviceInfo reproduces
        // createBindNumberBody exactly.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneCode", phoneCode);
            jsonObject.put("mobile", phone);
            jsonObject.put("nationCode", nationCode);
            jsonObject.put("scene", scene);
            jsonObject.put("code", code);
            jsonObject.put("confirm", confirm);
            
            // 添加动态设备信息
            if (deviceInfo != null) {
                JSONObject deviceInfoDict = new JSONObject();
                // 添加设备信息映射，确保所有必需字段都存在
                deviceInfoDict.put("deviceId", deviceInfo.getDeviceId() != null ? deviceInfo.getDeviceId() : "unknown");
                deviceInfoDict.put("deviceType", deviceInfo.getDeviceType() != null ? deviceInfo.getDeviceType() : "Android");
                deviceInfoDict.put("deviceModel", deviceInfo.getDeviceModel() != null ? deviceInfo.getDeviceModel() : "Unknown Device");
                deviceInfoDict.put("osVersion", deviceInfo.getOsVersion() != null ? deviceInfo.getOsVersion() : "Android Unknown");
                jsonObject.put("deviceInfo", deviceInfoDict);
            } else {
                // 如果没有提供设备信息，使用默认值
                JSONObject deviceInfoDict = new JSONObject();
                deviceInfoDict.put("deviceId", "android_device_001");
                deviceInfoDict.put("deviceType", "Android");
                deviceInfoDict.put("deviceModel", "Android Device");
                deviceInfoDict.put("osVersion", "Android 13");
                jsonObject.put("deviceInfo", deviceInfoDict);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RequestBody.create(JSON, jsonObject.toString());
    }
    

    public static RequestBody checkMobileBody(String phone, String code,String scene) {
        
        // Only phone, scene and code come from the caller. The country pair is fixed, so a number
        // from another region is always sent with the fixed prefix.
        JSONObject jsonObject = new JSONObject();
        try {
            // phoneCode and nationCode are fixed here, and also in the check-bind body and the
            // password body without device info. The send-code, bind, update-mobile and password
            // login with device info builders take them from the caller.
            jsonObject.put("phoneCode", "+86");
            jsonObject.put("mobile", phone);
            jsonObject.put("nationCode", "CN");
            jsonObject.put("scene", scene);
            jsonObject.put("code", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return RequestBody.create(JSON, jsonObject.toString());
    }
    
    /**
     * Sends only the two password strings. Nothing here compares them, so a mismatch reaches the
     * receiving side unchanged.
     */
    public static RequestBody updatePassword(String password,String confirmPassword) {

        
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("password", password);
            jsonObject.put("confirmPassword", confirmPassword);


        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return RequestBody.create(JSON, jsonObject.toString());
    }

    /**
     * Like updatePassword, plus the mobile number with the fixed phoneCode. Unlike
     * checkMobileBody, no nationCode key is sent.
     */
    public static RequestBody resetPassword(String password,String confirmPassword,String mobile) {


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("password", password);
            jsonObject.put("confirmPassword", confirmPassword);

            jsonObject.put("phoneCode", "+86");
            jsonObject.put("mobile", mobile);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return RequestBody.create(JSON, jsonObject.toString());
    }
    /**
     * scene is the string "3" here, in passwordLoginWithDeviceInfo and in updateMobile. It is a
     * JSON string, whereas thirdType in the code builders is a number.
     */
    public static RequestBody passwordLogin(String mobile, String password) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneCode", "+86");
            jsonObject.put("mobile", mobile);
            jsonObject.put("nationCode", "CN");
            jsonObject.put("scene", "3");
            jsonObject.put("password", password);

            // 使用默认设备信息
            JSONObject deviceInfoDict = new JSONObject();
            deviceInfoDict.put("deviceId", "android_device_001");
            deviceInfoDict.put("deviceType", "Android");
            deviceInfoDict.put("deviceModel", "Android Device");
            deviceInfoDict.put("osVersion", "Android 13");
            jsonObject.put("deviceInfo", deviceInfoDict);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RequestBody.create(JSON, jsonObject.toString());
    }
    
    /**
     * 创建包含动态设备信息的密码登录请求Body
     * @param mobile 手机号
     * @param password 密码
     * @param phoneCode 国家区号
     * @param nationCode 国家代码
     * @param deviceInfo 设备信息
     * @return RequestBody
     */
    public static RequestBody passwordLoginWithDeviceInfo(String mobile, String password, String phoneCode, String nationCode, DeviceInfoReqVO deviceInfo) {
        // Same keys as passwordLogin, except that phoneCode and nationCode come from the caller.
        // deviceInfo follows the same per-field and whole-object fallbacks as
        // createOneBodyWithDeviceInfo.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneCode", phoneCode);
            jsonObject.put("mobile", mobile);
            jsonObject.put("nationCode", nationCode);
            jsonObject.put("scene", "3");
            jsonObject.put("password", password);
            
            // 添加动态设备信息
            if (deviceInfo != null) {
                JSONObject deviceInfoDict = new JSONObject();
                // 添加设备信息映射，确保所有必需字段都存在
                deviceInfoDict.put("deviceId", deviceInfo.getDeviceId() != null ? deviceInfo.getDeviceId() : "unknown");
                deviceInfoDict.put("deviceType", deviceInfo.getDeviceType() != null ? deviceInfo.getDeviceType() : "Android");
                deviceInfoDict.put("deviceModel", deviceInfo.getDeviceModel() != null ? deviceInfo.getDeviceModel() : "Unknown Device");
                deviceInfoDict.put("osVersion", deviceInfo.getOsVersion() != null ? deviceInfo.getOsVersion() : "Android Unknown");
                jsonObject.put("deviceInfo", deviceInfoDict);
            } else {
                // 如果没有提供设备信息，使用默认值
                JSONObject deviceInfoDict = new JSONObject();
                deviceInfoDict.put("deviceId", "android_device_001");
                deviceInfoDict.put("deviceType", "Android");
                deviceInfoDict.put("deviceModel", "Android Device");
                deviceInfoDict.put("osVersion", "Android 13");
                jsonObject.put("deviceInfo", deviceInfoDict);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RequestBody.create(JSON, jsonObject.toString());
    }
    /**
     * The smallest phone body: only the fixed phoneCode and the mobile, with neither nationCode
     * nor scene.
     */
    public static RequestBody checkBind(String phone) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneCode", "+86");
            jsonObject.put("mobile", phone);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return RequestBody.create(JSON, jsonObject.toString());
    }
    /**
     * The country pair comes from the caller, but scene is the fixed string "3", matching the
     * password-login bodies. The builder adds no deviceInfo.
     */
    public static RequestBody updateMobile(String phone,String code,String phoneCode,String nationCode) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneCode", phoneCode);
            jsonObject.put("mobile", phone);
            jsonObject.put("nationCode", nationCode);
            jsonObject.put("scene", "3");
            jsonObject.put("code", code);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return RequestBody.create(JSON, jsonObject.toString());
    }
    /**
     * Copies the two caller strings unchanged. A null content drops that key, leaving only
     * auditType.
     */
    public static RequestBody auditInfo(String auditType,String content) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("auditType", auditType);
            jsonObject.put("content", content);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return RequestBody.create(JSON, jsonObject.toString());
    }

    /**
     * Builds the first page of the "SYSTEM" message list, with a fixed page size of 10 and no
     * cursor. messagePag builds the later pages with the same two fields.
     */
    public static RequestBody message() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageSize", 10);
            jsonObject.put("msgType", "SYSTEM");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return RequestBody.create(JSON, jsonObject.toString());
    }
    /**
     * feedbackType is always the number 1. Here deviceInfo and appVersion are the plain string
     * "1", not the nested object the login builders send, so the deviceInfo key has a different
     * shape on this endpoint.
     */
    public static RequestBody account(String reasonType,String content) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("feedbackType", 1);
            jsonObject.put("reasonType", reasonType);
            jsonObject.put("content", content);
            jsonObject.put("deviceInfo", "1");
            jsonObject.put("appVersion", "1");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return RequestBody.create(JSON, jsonObject.toString());
    }
    /**
     * Copies type and content as given. Unlike account, this body adds no fixed fields.
     */
    public static RequestBody feedback(String type,String content) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("content", content);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return RequestBody.create(JSON, jsonObject.toString());
    }
    /**
     * Same two fields as message(), plus a nested cursor object holding the id of the last message
     * seen. A null msgid leaves the cursor as an empty object {} rather than removing it.
     */
    public static RequestBody messagePag(String msgid) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageSize", 10);
            jsonObject.put("msgType", "SYSTEM");
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("msgId", msgid);

            jsonObject.put("cursor",jsonObject2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return RequestBody.create(JSON, jsonObject.toString());
    }

    /**
     * Uses a larger page size of 100 and sends no message type, unlike message() and messagePag().
     */
    public static RequestBody homeMessage() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageSize", 100);
            // Under the org.json bundled with Android, put with a plain null removes the mapping.
            // So sortRules and cursor never appear, and the body is exactly {"pageSize":100}.
            // Writing an explicit JSON null takes JSONObject.NULL, as addDiscussion uses.
            jsonObject.put("sortRules", null);
            jsonObject.put("cursor", null);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return RequestBody.create(JSON, jsonObject.toString());
    }
    /**
     * A null bean throws at the first getter. That NullPointerException is caught like any other
     * exception, so the request body becomes "{}". Any getter that returns null leaves its key
     * out.
     */
    public static RequestBody report(ReportRequestBean reportRequestBean) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("agencyId", reportRequestBean.getAgencyId());
            jsonObject.put("authorUserId", reportRequestBean.getAuthorUserId());
            jsonObject.put("businessId", reportRequestBean.getBusinessId());
            jsonObject.put("businessType", reportRequestBean.getBusinessType());
            jsonObject.put("reportType", reportRequestBean.getReportType());
            jsonObject.put("reportReason", reportRequestBean.getReportReason());

            // The same six values are logged under the tag "devlog" after they are put. A failure
            // while building the JSON therefore also skips these log lines.
            Log.e("devlog","agencyId:"+reportRequestBean.getAgencyId());
            Log.e("devlog","authorUserId:"+reportRequestBean.getAuthorUserId());
            Log.e("devlog","businessId:"+reportRequestBean.getBusinessId());
            Log.e("devlog","businessType:"+reportRequestBean.getBusinessType());
            Log.e("devlog","reportType:"+reportRequestBean.getReportType());
            Log.e("devlog","reportReason:"+reportRequestBean.getReportReason());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return RequestBody.create(JSON, jsonObject.toString());
    }
    public static RequestBody addDiscussion(String agencyId, String content, List<String> imageUrls) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("agencyId", agencyId);
            jsonObject.put("content", content);
            
            // 处理 imageList
            if (imageUrls != null && !imageUrls.isEmpty()) {
                JSONArray imageList = new JSONArray();
                // The index i doubles as sortOrder, so reordering the list reorders the images. A
                // null entry yields an image object without an imageUrl key, because put drops
                // null values.
                for (int i = 0; i < imageUrls.size(); i++) {
                    String imageUrl = imageUrls.get(i);
                    JSONObject image = new JSONObject();
                    image.put("imageType", "image/*");
                    image.put("imageUrl", imageUrl);
                    image.put("imageSize", 0);
                    image.put("sortOrder", i);
                    imageList.put(image);
                }
                jsonObject.put("imageList", imageList);
            } else {
                // 如果没有图片，设置为 null
                jsonObject.put("imageList", JSONObject.NULL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The finished object is serialized only after the try block, so a partly filled object is
        // still sent if anything above failed.
        return RequestBody.create(JSON, jsonObject.toString());
    }
}
