/*
 * Builds the JSON body for an agency application by putting four string fields into a JSONObject
 * and sending it with a UTF-8 JSON media type.
 */
package com.brinodex.app.network.agency;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 申请机构请求Body构建类
 * 负责构建申请机构接口的请求体
 */
public class AgencyRequestBodyBuilder {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * 创建申请机构请求Body
     */
    public static RequestBody createApplyBody(String agencyName, String fullName,
                                               String officialUrl, String moreInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("agencyName", agencyName);
            jsonObject.put("fullName", fullName);
            jsonObject.put("officialUrl", officialUrl);
            // A null moreInfo is sent as "". For the other fields, org.json's put with a null
            // value removes the key, so that field is left out of the body.
            jsonObject.put("moreInfo", moreInfo == null ? "" : moreInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RequestBody.create(JSON, jsonObject.toString());
    }
}
