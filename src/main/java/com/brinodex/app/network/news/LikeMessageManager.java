/*
 * Fetches one page of the current user's like messages from the message API and passes the parsed
 * result to a callback supplied by the caller. getLikePage builds the Retrofit call with a fixed
 * LIKE message type, can show a loading dialog, and enqueues the request; both outcome paths
 * dismiss the dialog before doing anything else. handleResponse checks the HTTP status, whether a
 * body exists and the JSON code field, then hands the data object to a chain of static parsers,
 * one per nested JSON object, which fill LikeMessageResponse beans with lenient defaults. Every
 * failure ends in callback.onFail plus a toast, except invalid arguments, which only log.
 */
package com.brinodex.app.network.news;

import android.content.Context;
import android.util.Log;

import com.brinodex.app.R;
import com.brinodex.app.bean.news.LikeMessageResponse;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.network.RetrofitManager;
import com.brinodex.app.util.TimeUtils;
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

// 点赞消息管理类
public class LikeMessageManager {
    private static final String TAG = "LikeMessageManager";
    /**
     * Sent as the msgType query value on every like-page request.
     */
    private static final String LIKE_MSG_TYPE = "LIKE";

    // 点赞消息回调接口
    public interface LikeMessageCallback {
        /**
         * Receives null when the response has no "data" object; see parseLikeMessageData.
         */
        void onSuccess(LikeMessageResponse.LikeMessageData data);
        /**
         * The argument is either a fixed Chinese description or, for a non-success business code,
         * that code as a decimal string, so callers cannot treat it as one kind of text.
         */
        void onFail(String errorMessage);
    }

    // 获取点赞消息分页数据（带Loading）
    public static void getLikePage(Context context, String token,
                                   Integer pageSize, String cursor, Integer userId,
                                   LikeMessageCallback callback) {
        // Convenience overload that always shows the loading dialog.
        getLikePage(context, token, pageSize, cursor, userId, callback, true);
    }

    // 获取点赞消息分页数据（可控制Loading）
    public static void getLikePage(Context context, String token,
                                   Integer pageSize, String cursor, Integer userId,
                                   LikeMessageCallback callback, boolean showLoading) {
        // Returns without invoking the callback, so a caller waiting on it gets no signal.
        // pageSize, cursor and userId may be null, and Retrofit leaves a null @Query value out of
        // the URL.
        if (context == null || token == null || callback == null) {
            Log.e(TAG, "getLikePage: Invalid parameters");
            return;
        }

        // Final so the anonymous callback below can capture it. It stays null when no dialog is
        // wanted, and the dismiss checks rely on that.
        final LoadingDialog loadingDialog;
        if (showLoading) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.show();
        } else {
            loadingDialog = null;
        }

        // A service proxy is created on each call from RetrofitManager's Retrofit instance.
        NewsBinService service = RetrofitManager.getRetrofit().create(NewsBinService.class);
        Call<ResponseBody> call = service.getLikePage(token, pageSize, cursor, LIKE_MSG_TYPE, userId);

        // Asynchronous: this method returns at once, and exactly one of onResponse or onFailure
        // runs later.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // 关闭loading
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                // HTTP error statuses also arrive here rather than in onFailure, and
                // handleResponse sorts them out.
                handleResponse(response, callback, context);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // 关闭loading
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                // Reached when the request could not complete at the transport level, so no HTTP
                // status is available.
                callback.onFail("网络请求失败");
                ToastUtils.showCustomToast(context, context.getString(R.string.no_signal));
            }
        });
    }

    // 处理响应
    private static void handleResponse(Response<ResponseBody> response, LikeMessageCallback callback, Context context) {
        try {
            // A non-2xx status is reported without reading the error body.
            if (response == null || !response.isSuccessful()) {
                callback.onFail("响应失败");
                ToastUtils.showCustomToast(context, context.getString(R.string.get_net_error));
                return;
            }

            ResponseBody body = response.body();
            if (body == null) {
                ToastUtils.showCustomToast(context, context.getString(R.string.data_null));
                callback.onFail("数据为空");
                return;
            }

            // string() reads the whole body into memory and closes it, so it can be consumed only
            // once. An IOException here falls to the generic catch below.
            String bodyString = body.string();
            Log.d(TAG, "Response_点赞我的: " + bodyString);

            JSONObject jsonObject = new JSONObject(bodyString);
            // A missing or non-numeric code becomes -1 and is treated as a business failure unless
            // -1 is the success code.
            int code = jsonObject.optInt("code", -1);

            if (code != ErrorCode.CODE_SUCCESS.getCode()) {
                String msg = jsonObject.optString("msg", "未知错误");
                // The caller gets the numeric code as text, e.g. a code of 1001 arrives as "1001",
                // while the toast shows the ErrorCode message mapped from it.
                callback.onFail(String.valueOf(code));
                ToastUtils.showCustomToast(context, ErrorCode.getMessageByCode(code));
                return;
            }

            // 解析数据
            JSONObject dataObject = jsonObject.optJSONObject("data");
            LikeMessageResponse.LikeMessageData data = parseLikeMessageData(dataObject);
            // onSuccess runs inside the try, so an exception thrown by the caller's handler is
            // caught below and also produces onFail and a toast.
            callback.onSuccess(data);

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

    // ========== 数据解析方法 ==========

    private static LikeMessageResponse.LikeMessageData parseLikeMessageData(JSONObject dataObject) throws JSONException {
        // Callers must accept a null page here.
        if (dataObject == null) {
            return null;
        }

        LikeMessageResponse.LikeMessageData data = new LikeMessageResponse.LikeMessageData();

        // 解析hasNext
        boolean hasNext = dataObject.optBoolean("hasNext", false);
        data.setHasNext(hasNext);

        // 解析nextCursor
        Object nextCursor = dataObject.opt("nextCursor");
        data.setNextCursor(nextCursor);

        // 解析消息列表
        List<LikeMessageResponse.LikeMessageItem> list = new ArrayList<>();
        JSONArray listArray = dataObject.optJSONArray("list");
        // A missing list still yields an empty list, never null.
        if (listArray != null) {
            for (int i = 0; i < listArray.length(); i++) {
                // getJSONObject throws on a non-object element, which fails the whole page rather
                // than skipping that entry.
                JSONObject itemObject = listArray.getJSONObject(i);
                LikeMessageResponse.LikeMessageItem item = parseLikeMessageItem(itemObject);
                if (item != null) {
                    list.add(item);
                }
            }
        }
        data.setList(list);

        return data;
    }

    /**
     * Copies scalar fields with defaults of empty string or zero, so a missing field cannot be
     * told apart from a real empty or zero value. Nested objects stay unset when they are absent
     * or not objects.
     */
    private static LikeMessageResponse.LikeMessageItem parseLikeMessageItem(JSONObject itemObject) throws JSONException {
        LikeMessageResponse.LikeMessageItem item = new LikeMessageResponse.LikeMessageItem();

        item.setMsgId(itemObject.optString("msgId", ""));
        item.setMsgType(itemObject.optString("msgType", ""));
        item.setUserId(itemObject.optInt("userId", 0));
        item.setTemplateId(itemObject.optInt("templateId", 0));
        item.setTitle(itemObject.optString("title", ""));
        item.setContent(itemObject.optString("content", ""));
        item.setSendUserId(itemObject.optInt("sendUserId", 0));
        item.setBusinessId(itemObject.optInt("businessId", 0));
        item.setRelatedData(itemObject.optString("relatedData", ""));
        item.setReadFlag(itemObject.optInt("readFlag", 0));
        // Read as a long. This is the value that the time helpers at the end of the class take.
        item.setCreateTime(itemObject.optLong("createTime", 0));

        // 解析发送者信息
        JSONObject senderObject = itemObject.optJSONObject("senderUserInfo");
        if (senderObject != null) {
            item.setSenderUserInfo(parseSenderUserInfo(senderObject));
        }

        // 解析评论信息
        JSONObject commentObject = itemObject.optJSONObject("commentInfo");
        if (commentObject != null) {
            item.setCommentInfo(parseCommentInfo(commentObject));
        }

        // 解析讨论信息（如果有）
        JSONObject discussionObject = itemObject.optJSONObject("discussionInfo");
        if (discussionObject != null) {
            item.setDiscussionInfo(parseDiscussionInfo(discussionObject));
        }

        return item;
    }

    private static LikeMessageResponse.SenderUserInfo parseSenderUserInfo(JSONObject senderObject) throws JSONException {
        LikeMessageResponse.SenderUserInfo senderInfo = new LikeMessageResponse.SenderUserInfo();

        senderInfo.setUserId(senderObject.optInt("userId", 0));
        senderInfo.setUserType(senderObject.optInt("userType", 0));
        senderInfo.setNickName(senderObject.optString("nickName", ""));
        senderInfo.setSex(senderObject.optString("sex", ""));
        senderInfo.setAvatar(senderObject.optString("avatar", ""));

        // 解析IP详情
        JSONObject ipObject = senderObject.optJSONObject("ipDetail");
        if (ipObject != null) {
            senderInfo.setIpDetail(parseIpDetail(ipObject));
        }

        return senderInfo;
    }

    /**
     * Every field, including latitude, longitude and elevation, is kept as a string, so numeric
     * JSON values arrive in text form, e.g. 30.5 becomes "30.5".
     */
    private static LikeMessageResponse.IpDetail parseIpDetail(JSONObject ipObject) throws JSONException {
        LikeMessageResponse.IpDetail ipDetail = new LikeMessageResponse.IpDetail();

        ipDetail.setArea_code(ipObject.optString("area_code", ""));
        ipDetail.setCity(ipObject.optString("city", ""));
        ipDetail.setCity_code(ipObject.optString("city_code", ""));
        ipDetail.setContinent(ipObject.optString("continent", ""));
        ipDetail.setCountry(ipObject.optString("country", ""));
        ipDetail.setCountry_code(ipObject.optString("country_code", ""));
        ipDetail.setDistrict(ipObject.optString("district", ""));
        ipDetail.setElevation(ipObject.optString("elevation", ""));
        ipDetail.setIp(ipObject.optString("ip", ""));
        ipDetail.setIsp(ipObject.optString("isp", ""));
        ipDetail.setLatitude(ipObject.optString("latitude", ""));
        ipDetail.setLongitude(ipObject.optString("longitude", ""));
        ipDetail.setProvince(ipObject.optString("province", ""));
        ipDetail.setStreet(ipObject.optString("street", ""));
        ipDetail.setTimeZone(ipObject.optString("timeZone", ""));
        ipDetail.setWeather_station(ipObject.optString("weather_station", ""));
        ipDetail.setZip_code(ipObject.optString("zip_code", ""));

        return ipDetail;
    }

    private static LikeMessageResponse.CommentInfo parseCommentInfo(JSONObject commentObject) throws JSONException {
        LikeMessageResponse.CommentInfo commentInfo = new LikeMessageResponse.CommentInfo();

        commentInfo.setCommentId(commentObject.optInt("commentId", 0));
        commentInfo.setLikeCount(commentObject.optInt("likeCount", 0));
        commentInfo.setLikeFlag(commentObject.optBoolean("likeFlag", false));
        commentInfo.setDelFlag(commentObject.optInt("delFlag", 0));
        commentInfo.setContent(commentObject.optString("content", ""));

        // 解析目标评论
        JSONObject targetObject = commentObject.optJSONObject("targetComment");
        if (targetObject != null) {
            commentInfo.setTargetComment(parseTargetComment(targetObject));
        }

        // 解析图片列表
        JSONArray imageListArray = commentObject.optJSONArray("imageList");
        if (imageListArray != null) {
            commentInfo.setImageList(parseImageList(imageListArray));
        } else {
            // 尝试imageUrls字段
            JSONArray imageUrlsArray = commentObject.optJSONArray("imageUrls");
            if (imageUrlsArray != null) {
                commentInfo.setImageList(parseImageUrls(imageUrlsArray));
            }
        }

        return commentInfo;
    }

    private static LikeMessageResponse.TargetComment parseTargetComment(JSONObject targetObject) throws JSONException {
        LikeMessageResponse.TargetComment targetComment = new LikeMessageResponse.TargetComment();

        targetComment.setCommentId(targetObject.optInt("commentId", 0));
        targetComment.setLikeCount(targetObject.optInt("likeCount", 0));
        targetComment.setLikeFlag(targetObject.optBoolean("likeFlag", false));
        targetComment.setDelFlag(targetObject.optInt("delFlag", 0));
        targetComment.setContent(targetObject.optString("content", ""));
        // The nested targetComment is stored as the raw JSON value and not parsed further, so only
        // one level of the reply chain becomes typed beans.
        targetComment.setTargetComment(targetObject.opt("targetComment"));

        return targetComment;
    }

    private static LikeMessageResponse.DiscussionInfo parseDiscussionInfo(JSONObject discussionObject) throws JSONException {
        LikeMessageResponse.DiscussionInfo discussionInfo = new LikeMessageResponse.DiscussionInfo();

        discussionInfo.setDiscussionId(discussionObject.optInt("discussionId", 0));
        discussionInfo.setAgencyId(discussionObject.optInt("agencyId", 0));
        discussionInfo.setContent(discussionObject.optString("content", ""));
        discussionInfo.setLikeCount(discussionObject.optInt("likeCount", 0));
        discussionInfo.setDelFlag(discussionObject.optInt("delFlag", 0));

        // 解析图片列表
        JSONArray imageListArray = discussionObject.optJSONArray("imageList");
        if (imageListArray != null) {
            discussionInfo.setImageList(parseImageList(imageListArray));
        } else {
            JSONArray imageUrlsArray = discussionObject.optJSONArray("imageUrls");
            if (imageUrlsArray != null) {
                discussionInfo.setImageList(parseImageUrls(imageUrlsArray));
            }
        }

        return discussionInfo;
    }

    private static List<LikeMessageResponse.ImageItem> parseImageList(JSONArray imageListArray) throws JSONException {
        List<LikeMessageResponse.ImageItem> imageItems = new ArrayList<>();

        if (imageListArray != null) {
            for (int i = 0; i < imageListArray.length(); i++) {
                // A non-object element throws and fails the whole response parse.
                JSONObject imageObject = imageListArray.getJSONObject(i);
                LikeMessageResponse.ImageItem imageItem = parseImageItem(imageObject);
                if (imageItem != null) {
                    imageItems.add(imageItem);
                }
            }
        }

        return imageItems;
    }

    private static LikeMessageResponse.ImageItem parseImageItem(JSONObject imageObject) throws JSONException {
        LikeMessageResponse.ImageItem imageItem = new LikeMessageResponse.ImageItem();

        imageItem.setImageType(imageObject.optString("imageType", ""));
        imageItem.setImageUrl(imageObject.optString("imageUrl", ""));
        imageItem.setImageSize(imageObject.optInt("imageSize", 0));
        imageItem.setSortOrder(imageObject.optInt("sortOrder", 0));

        return imageItem;
    }

    /**
     * Builds image items from plain URL strings. Only the URL and sort order are set, and other
     * fields keep the bean's defaults.
     */
    private static List<LikeMessageResponse.ImageItem> parseImageUrls(JSONArray imageUrlsArray) throws JSONException {
        List<LikeMessageResponse.ImageItem> imageItems = new ArrayList<>();

        if (imageUrlsArray != null) {
            for (int i = 0; i < imageUrlsArray.length(); i++) {
                String imageUrl = imageUrlsArray.optString(i);
                // Empty entries are skipped but sortOrder keeps the array index, so ["a", "", "b"]
                // yields items with sortOrder 0 and 2.
                if (imageUrl != null && !imageUrl.isEmpty()) {
                    LikeMessageResponse.ImageItem imageItem = new LikeMessageResponse.ImageItem();
                    imageItem.setImageUrl(imageUrl);
                    imageItem.setSortOrder(i);
                    imageItems.add(imageItem);
                }
            }
        }

        return imageItems;
    }

    // ========== 时间处理方法 ==========

    // 获取点赞消息时间戳
    public static long getLikeMessageTimestamp(long secondsTimestamp) {
        return TimeUtils.convertSecondsToMillis(secondsTimestamp);
    }

    // 格式化点赞消息时间（友好格式）
    public static String formatLikeMessageTime(long secondsTimestamp) {
        long millis = TimeUtils.convertSecondsToMillis(secondsTimestamp);
        return TimeUtils.formatTimestampFriendly(millis);
    }
}
