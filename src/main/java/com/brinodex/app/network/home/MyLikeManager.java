/*
 * Sends one paged request through HttpHomeService.getMyLikePage with the token, page size, cursor
 * and user id, and can show a LoadingDialog while it runs. The reply's code/msg/data envelope is
 * turned into a MyLikeResponse.MyLikeData holding a hasNext flag, a raw next cursor and a list of
 * discussion items, each with optional user info, IP detail and images. Results go to
 * MyLikeCallback. On every failure path a toast is also shown with the given Context. The class
 * keeps no shared state besides its log tag, so calls are independent.
 */
package com.brinodex.app.network.home;

import android.content.Context;
import android.util.Log;

import com.brinodex.app.R;
import com.brinodex.app.bean.MyLikeResponse;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.network.RetrofitManager;
import com.brinodex.app.view.LoadingDialog;
import com.brinodex.app.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 我的点赞列表管理类
 * 专门处理我的点赞列表请求
 */
public class MyLikeManager {
    private static final String TAG = "MyLikeManager";

    /**
     * 请求回调接口
     */
    public interface MyLikeCallback {
        /**
         * data is null when the reply's "data" field is missing or JSON null.
         */
        void onSuccess(MyLikeResponse.MyLikeData data);
        /**
         * Receives either a fixed Chinese text for transport or parse failures, or the business
         * code as text when the server reports a non-success code.
         */
        void onFail(String errorMsg);
    }

    /**
     * 获取我的点赞列表（显示loading）
     * @param context 上下文
     * @param token 用户token
     * @param pageSize 每页大小
     * @param cursor 游标
     * @param userId 用户ID
     * @param callback 请求回调
     */
    public static void getMyLikePage(Context context,String token, Integer pageSize,String cursor,Integer userId, MyLikeCallback callback) {
        // Always shows the loading dialog by passing showLoading as true.
        getMyLikePage(context,token,pageSize,cursor,userId,callback, true);
    }

    /**
     * 获取我的点赞列表（支持控制loading显示）
     * @param context 上下文
     * @param token 用户token
     * @param pageSize 每页大小
     * @param cursor 游标
     * @param userId 用户ID
     * @param callback 请求回调
     * @param showLoading 是否显示loading对话框
     */
    public static void getMyLikePage(Context context, String token, Integer pageSize, String cursor, Integer userId, MyLikeCallback callback, boolean showLoading) {
        // With a null context, token or callback nothing is sent and no callback runs; null
        // pageSize, cursor or userId are passed to the service as they are.
        if (context == null || token == null || callback == null) {
            Log.e(TAG, "getMyLikePage: Invalid parameters");
            return;
        }

        // 使用数组来持有LoadingDialog引用，这样可以在匿名内部类中访问
        final LoadingDialog[] loadingDialogRef = new LoadingDialog[1];
        
        // 只有当showLoading为true时才显示loading
        if (showLoading) {
            loadingDialogRef[0] = new LoadingDialog(context);
            loadingDialogRef[0].show();
        }

        // 获取Retrofit实例
        Retrofit retrofit = RetrofitManager.getRetrofit();
        // A new service proxy is created on every call.
        HttpHomeService service = retrofit.create(HttpHomeService.class);

        // 发起网络请求
        Call<ResponseBody> call = service.getMyLikePage(token, pageSize, cursor, userId);
        // The request runs asynchronously, so this method returns before any callback fires. Each
        // completion path dismisses the dialog first, so it never outlives the request.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // 隐藏loading对话框
                if (loadingDialogRef[0] != null) {
                    loadingDialogRef[0].dismiss();
                }
                // Runs after the dismiss even when showLoading was false, because the null check
                // skips a dialog that was never created.
                handleResponse(response, callback, context);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // 隐藏loading对话框
                if (loadingDialogRef[0] != null) {
                    loadingDialogRef[0].dismiss();
                }
                // The fixed message is passed to onFail before the toast, and the anonymous
                // callback keeps context reachable until the call completes.
                callback.onFail("网络请求失败");
                ToastUtils.showCustomToast(context, context.getString(R.string.no_signal));
            }
        });
    }

    /**
     * 处理响应数据
     * @param response 原始响应
     * @param callback 请求回调
     * @param context 上下文
     */
    private static void handleResponse(Response<ResponseBody> response, MyLikeCallback callback,  Context context) {
        try {
            // A non-2xx HTTP status fails here without reading the body, so the business code is
            // never checked.
            if (response == null || !response.isSuccessful()) {
                callback.onFail("响应失败");
                ToastUtils.showCustomToast(context, context.getString(R.string.get_net_error));
                return;
            }

            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                ToastUtils.showCustomToast(context, context.getString(R.string.data_null));
                callback.onFail("数据为空");
                return;
            }

            // 获取响应字符串
            String responseStr = responseBody.string();
            Log.d(TAG, "Response_我的点赞: " + responseStr);

            // 解析JSON
            JSONObject jsonObject = new JSONObject(responseStr);

            // 检查业务状态码
            int code = jsonObject.optInt("code", -1);
            if (code == ErrorCode.CODE_SUCCESS.getCode()) {
                // 业务成功：解析data字段
                JSONObject dataJson = jsonObject.optJSONObject("data");
                MyLikeResponse.MyLikeData myLikeData = parseMyLikeData(dataJson);
                callback.onSuccess(myLikeData);
            } else {
                String errorMsg = jsonObject.optString("msg", "未知错误");
                // The callback gets the numeric code as text, for example "-1" when the field is
                // absent. The toast text comes instead from ErrorCode.getMessageByCode.
                callback.onFail(String.valueOf(code));
                ToastUtils.showCustomToast(context,ErrorCode.getMessageByCode(code));
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSON解析错误: " + e.getMessage());
            callback.onFail("数据解析失败");
            ToastUtils.showCustomToast(context, "数据解析失败");
        } catch (Exception e) {
            Log.e(TAG, "处理响应错误: " + e.getMessage());
            callback.onFail("处理响应失败");
            ToastUtils.showCustomToast(context, "处理响应失败");
        }
    }

    /**
     * 解析我的点赞数据
     * @param dataJson data字段的JSONObject
     * @return 我的点赞数据对象
     */
    private static MyLikeResponse.MyLikeData parseMyLikeData(JSONObject dataJson) throws JSONException {
        // A null result here still reaches onSuccess, so callers must handle null data.
        if (dataJson == null) return null;

        MyLikeResponse.MyLikeData response = new MyLikeResponse.MyLikeData();
        
        // 解析基本字段
        response.setHasNext(dataJson.optBoolean("hasNext", false));
        
        // 解析nextCursor字段
        Object nextCursor = dataJson.opt("nextCursor");
        // The cursor is kept unconverted. It may be a number or a string, JSONObject.NULL for an
        // explicit JSON null, or null when the key is absent.
        response.setNextCursor(nextCursor);

        // 解析点赞列表
        JSONArray listArray = dataJson.optJSONArray("list");
        // When "list" is absent or not an array, setList is never called and the list keeps
        // whatever default MyLikeData has.
        if (listArray != null) {
            List<MyLikeResponse.AppDiscussionRespVO> likeList = new ArrayList<>();
            
            for (int i = 0; i < listArray.length(); i++) {
                // A non-object element throws JSONException and aborts the whole page rather than
                // skipping that item.
                JSONObject itemJson = listArray.getJSONObject(i);
                MyLikeResponse.AppDiscussionRespVO likeItem = parseMyLikeItem(itemJson);
                if (likeItem != null) {
                    likeList.add(likeItem);
                }
            }
            
            response.setList(likeList);
        }

        return response;
    }

    /**
     * 解析单个点赞项
     */
    private static MyLikeResponse.AppDiscussionRespVO parseMyLikeItem(JSONObject itemJson) throws JSONException {
        MyLikeResponse.AppDiscussionRespVO item = new MyLikeResponse.AppDiscussionRespVO();
        
        // 讨论基本信息
        item.setDiscussionId(safeParseLong(itemJson, "discussionId"));
        item.setAgencyId(safeParseLong(itemJson, "agencyId"));
        item.setAgencyName(itemJson.optString("agencyName", ""));
        item.setUserId(safeParseLong(itemJson, "userId"));
        item.setContent(itemJson.optString("content", ""));
        // Counts and flags default to 0 or false when absent.
        item.setLikeCount(itemJson.optInt("likeCount", 0));
        item.setCommentCount(itemJson.optInt("commentCount", 0));
        item.setMediaFlag(itemJson.optInt("mediaFlag", 0));
        item.setLikeFlag(itemJson.optBoolean("likeFlag", false));
        item.setDelFlag(itemJson.optInt("delFlag", 0));
        item.setCreateTime(itemJson.optString("createTime", ""));
        
        // 解析用户信息
        if (itemJson.has("userInfo") && !itemJson.isNull("userInfo")) {
            JSONObject userInfoJson = itemJson.getJSONObject("userInfo");
            MyLikeResponse.UserInfoResp userInfo = new MyLikeResponse.UserInfoResp();
            userInfo.setUserId(safeParseLong(userInfoJson, "userId"));
            userInfo.setNickName(userInfoJson.optString("nickName", ""));
            userInfo.setAvatar(userInfoJson.optString("avatar", ""));
            userInfo.setPhone(userInfoJson.optString("phone", ""));
            userInfo.setGender(userInfoJson.optInt("gender", 0));
            userInfo.setEmail(userInfoJson.optString("email", ""));
            
            // 解析IP详情
            if (userInfoJson.has("ipDetail") && !userInfoJson.isNull("ipDetail")) {
                JSONObject ipDetailJson = userInfoJson.getJSONObject("ipDetail");
                MyLikeResponse.IpDetail ipDetail = new MyLikeResponse.IpDetail();
                ipDetail.setArea_code(ipDetailJson.optString("area_code", ""));
                ipDetail.setCity(ipDetailJson.optString("city", ""));
                ipDetail.setCity_code(ipDetailJson.optString("city_code", ""));
                ipDetail.setContinent(ipDetailJson.optString("continent", ""));
                ipDetail.setCountry(ipDetailJson.optString("country", ""));
                ipDetail.setCountry_code(ipDetailJson.optString("country_code", ""));
                ipDetail.setDistrict(ipDetailJson.optString("district", ""));
                ipDetail.setElevation(ipDetailJson.optString("elevation", ""));
                ipDetail.setIp(ipDetailJson.optString("ip", ""));
                ipDetail.setIsp(ipDetailJson.optString("isp", ""));
                ipDetail.setLatitude(ipDetailJson.optString("latitude", ""));
                ipDetail.setLongitude(ipDetailJson.optString("longitude", ""));
                ipDetail.setProvince(ipDetailJson.optString("province", ""));
                ipDetail.setStreet(ipDetailJson.optString("street", ""));
                ipDetail.setTimeZone(ipDetailJson.optString("timeZone", ""));
                ipDetail.setWeather_station(ipDetailJson.optString("weather_station", ""));
                ipDetail.setZip_code(ipDetailJson.optString("zip_code", ""));
                
                userInfo.setIpDetail(ipDetail);
            }
            
            item.setUserInfo(userInfo);
        }
        
        // 解析图片列表
        if (itemJson.has("imageList") && !itemJson.isNull("imageList")) {
            // A non-array imageList, or a non-object entry in it, throws JSONException and fails
            // the whole page.
            JSONArray imageListArray = itemJson.getJSONArray("imageList");
            List<MyLikeResponse.AppDiscussionImageResp> imageList = new ArrayList<>();
            
            for (int i = 0; i < imageListArray.length(); i++) {
                JSONObject imageJson = imageListArray.getJSONObject(i);
                MyLikeResponse.AppDiscussionImageResp image = new MyLikeResponse.AppDiscussionImageResp();
                image.setImageUrl(imageJson.optString("imageUrl", ""));
                image.setImageName(imageJson.optString("imageName", ""));
                image.setImageType(imageJson.optInt("imageType", 0));
                image.setImageSize(imageJson.optInt("imageSize", 0));
                imageList.add(image);
            }
            
            item.setImageList(imageList);
        }
        
        return item;
    }

    /**
     * 安全解析Long值（处理可能的Long、Integer或String类型）
     * @param jsonObject JSONObject
     * @param key 字段名
     * @return Long值，解析失败返回null
     */
    private static Long safeParseLong(JSONObject jsonObject, String key) {
        try {
            // An absent key or JSON null returns null.
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                Object value = jsonObject.get(key);
                if (value instanceof Long) {
                    return (Long) value;
                } else if (value instanceof Integer) {
                    return ((Integer) value).longValue();
                } else if (value instanceof String) {
                    return Long.parseLong((String) value);
                }
            }
        } catch (Exception e) {
            // A non-numeric string such as "abc" throws NumberFormatException and ends up
            // returning null. Other types, such as Double, return null without logging.
            Log.e(TAG, "Error parsing long for key " + key + ": " + e.getMessage());
        }
        return null;
    }
}
