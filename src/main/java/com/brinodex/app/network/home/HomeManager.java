/*
 * Sends the app's home-list, discussion and comment requests through Retrofit's HttpHomeService
 * and turns each raw JSON reply into a bean for a caller-supplied callback. Each request method
 * that gets past its null checks enqueues its call asynchronously, reads the body once as a string
 * and hand-parses it with org.json. It reports success only when the body's own "code" field
 * equals 200; other codes, HTTP errors, empty bodies and parse errors go to the callback's failure
 * method. Most comment and discussion calls also toast through the given Context, and the four
 * home-list methods and getCommentRootPage show a LoadingDialog. The class keeps no mutable state;
 * its methods share only the constants.
 */
package com.brinodex.app.network.home;

import android.content.Context;
import android.util.Log;

import com.brinodex.app.R;
import com.brinodex.app.bean.CommentResponse;
import com.brinodex.app.bean.HomeHighResponse;
import com.brinodex.app.bean.MessageResponse;
import com.brinodex.app.bean.MyReleaseResponse;
import com.brinodex.app.bean.ReportRequestBean;
import com.brinodex.app.network.RetrofitManager;
import com.brinodex.app.network.interfaces.home.CommentCallback;
import com.brinodex.app.network.interfaces.home.DeleteDiscussionCallback;
import com.brinodex.app.network.interfaces.home.HomeDataCallback;
import com.brinodex.app.network.interfaces.home.HomeInterfaces;
import com.brinodex.app.network.interfaces.home.MessageCallback;
import com.brinodex.app.network.interfaces.home.MyReleaseCallback;
import com.brinodex.app.network.interfaces.home.OperationCallback;
import com.brinodex.app.network.login.RequestBodyBuilder;
import com.brinodex.app.view.LoadingDialog;
import com.brinodex.app.view.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeManager {
    private static final String TAG = "HomeManager";
    /**
     * Compared with the "code" field inside the JSON body, not with the HTTP status, so a 200 HTTP
     * reply whose body says {"code":500} still counts as a failure.
     */
    private static final int SUCCESS_CODE = 200;
    /**
     * Fixed failure text handed to callbacks when the request itself fails, and in most non-home
     * methods also when the reply is non-2xx or has no body. Callers therefore cannot tell those
     * cases apart by the message alone.
     */
    private static final String FAIL_MESSAGE = "isFail";
    /**
     * Passed to the home-list callbacks when the reply is non-2xx or has no body; getMyReleasePage
     * and deleteDiscussion only log it and pass FAIL_MESSAGE to their callbacks instead.
     */
    private static final String RESPONSE_ERROR = "Response error";
    /**
     * Prefixed to the exception text, so a JSONException about a missing key reaches the callback
     * as "Parse error: " followed by that exception's message.
     */
    private static final String PARSE_ERROR_PREFIX = "Parse error: ";


    /**
     * Overload for HomeInterfaces callers. It shares the whole request and parsing path with the
     * HomeDataCallback overload further down, and which of the two runs is fixed at compile time
     * by the declared type of the callback argument.
     */
    public static void getHomeHigh(Context context, String token, HomeInterfaces callback) {
        executeHomeRequest(context, token, callback, true);
    }


    /**
     * Same as getHomeHigh except that isHigh is false, which picks the service's getHomeLow call;
     * both replies are parsed into the same HomeHighResponse shape by parseResponse.
     */
    public static void getHomeLow(Context context, String token, HomeInterfaces callback) {
        executeHomeRequest(context, token, callback, false);
    }


    /**
     * Nothing is null-checked here, unlike the comment calls: the dialog is built straight from
     * context and callback is used unconditionally. A new LoadingDialog is created per call, so
     * two overlapping requests show two dialogs, each dismissed only by its own callback.
     */
    private static void executeHomeRequest(Context context, String token, HomeInterfaces callback, boolean isHigh) {
        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();

        // A fresh HttpHomeService proxy is created from the Retrofit that RetrofitManager returns
        // on every call; this class caches no service instance.
        HttpHomeService httpHomeService = RetrofitManager.getRetrofit().create(HttpHomeService.class);

        Call<ResponseBody> call = isHigh ? httpHomeService.getHomeHigh(token) : httpHomeService.getHomeLow(token);

        // enqueue returns at once, so the public caller returns before any callback method runs;
        // afterwards Retrofit invokes exactly one of onResponse or onFailure.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Dismissing before handing off means the dialog closes whatever handleResponse
                // then decides, including when reading or parsing the body fails.
                loadingDialog.dismiss();
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loadingDialog.dismiss();
                // On a transport failure the caller gets only the fixed "isFail" text; the
                // user-facing explanation is the no_signal toast that follows.
                callback.onFail(FAIL_MESSAGE);
                ToastUtils.showCustomToast(context, context.getString(R.string.no_signal));
            }
        });
    }


    /**
     * Only an HTTP success with a non-null body reaches the parser. A body code of 200 yields
     * onSuccess with the parsed agency list; any other code yields onFail carrying the server's
     * msg. IOException while reading and JSONException while parsing both become a prefixed
     * onFail; unlike the comment calls, none of these paths shows a toast.
     */
    private static void handleResponse(Response<ResponseBody> response, HomeInterfaces callback) {
        if (response.isSuccessful() && response.body() != null) {
            try {
                // ResponseBody.string() drains the stream and can be read only once, so the text
                // is kept in a local for both parsing and logging.
                String responseString = response.body().string();
                HomeHighResponse highResponse = parseResponse(responseString);
                // Logged after parsing, so a body that fails to parse never appears here; only the
                // exception from the catch below is logged then.
                Log.d(TAG, "Response: " + responseString);

                if (highResponse.getCode() == SUCCESS_CODE) {
                    callback.onSuccess(highResponse);
                } else {
                    callback.onFail(highResponse.getMsg());
                }
            } catch (IOException | JSONException e) {
                Log.e(TAG, PARSE_ERROR_PREFIX + e.getMessage(), e);
                callback.onFail(PARSE_ERROR_PREFIX + e.getMessage());
            }
        } else {
            Log.e(TAG, RESPONSE_ERROR);
            callback.onFail(RESPONSE_ERROR);
        }
    }


    /**
     * Builds the home-list envelope. code and msg are read with getInt and getString, so a body
     * lacking either throws JSONException and the whole reply is treated as a parse error; data is
     * optional and handled by parseAgencyDataList.
     */
    private static HomeHighResponse parseResponse(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        HomeHighResponse response = new HomeHighResponse();

        response.setCode(jsonObject.getInt("code"));
        response.setMsg(jsonObject.getString("msg"));
        response.setData(parseAgencyDataList(jsonObject));

        return response;
    }


    /**
     * Hands the bean an empty list rather than null when data is absent or JSON null. If data is
     * present but is not an array, or any element is not an object, the getJSONArray or
     * getJSONObject call throws and the whole reply fails instead of skipping the bad entry.
     */
    private static List<HomeHighResponse.AgencyData> parseAgencyDataList(JSONObject jsonObject) throws JSONException {
        List<HomeHighResponse.AgencyData> dataList = new ArrayList<>();

        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            JSONArray dataArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject agencyJson = dataArray.getJSONObject(i);
                HomeHighResponse.AgencyData agencyData = parseAgencyData(agencyJson);
                dataList.add(agencyData);
            }
        }

        return dataList;
    }


    /**
     * agencyId is read leniently through safeParseLong, but agencyName and logoPath use getString
     * and so must be present; one agency missing either fails the entire home list, not just that
     * entry.
     */
    private static HomeHighResponse.AgencyData parseAgencyData(JSONObject agencyJson) throws JSONException {
        HomeHighResponse.AgencyData agencyData = new HomeHighResponse.AgencyData();

        agencyData.setAgencyId(safeParseLong(agencyJson, "agencyId"));
        agencyData.setAgencyName(agencyJson.getString("agencyName"));
        agencyData.setLogoPath(agencyJson.getString("logoPath"));
        // isNull is true both for a missing key and for an explicit JSON null, so both read as 0.0
        // instead of letting getDouble throw; a non-numeric string here still throws.
        double totalScore = agencyJson.isNull("totalScore") ? 0.0 : agencyJson.getDouble("totalScore");
        agencyData.setTotalScore(totalScore);

        // safeParseInt yields 0 for a missing, null, empty or unparsable value, which lets the
        // fallback below treat all of those like an explicit 0.
        int totalStar = safeParseInt(agencyJson, "totalStar");
        // 如果totalStar为0但有totalScore，根据totalScore计算星级
        if (totalStar == 0 && totalScore > 0) {
            // Each band is two points wide with an inclusive lower bound: 8.0 gives 5 stars, 7.9
            // gives 4, 6.0 gives 4, 3.5 gives 2. A nonzero totalStar from the server is kept even
            // if it disagrees with the score, and a score of 0 or below leaves the star count at
            // 0.
            if (totalScore >= 8.0) {
                totalStar = 5;
            } else if (totalScore >= 6.0) {
                totalStar = 4;
            } else if (totalScore >= 4.0) {
                totalStar = 3;
            } else if (totalScore >= 2.0) {
                totalStar = 2;
            } else if (totalScore > 0.0) {
                // Reached only for scores strictly between 0 and 2, since the enclosing check
                // already requires totalScore above 0; for example 1.2 gives one star.
                totalStar = 1;
            }
        }
        agencyData.setTotalStar(totalStar);

        return agencyData;
    }


    /**
     * Lenient int reader: returns 0 when the key is missing or JSON null, the value is an empty
     * string, or nothing parses. Strings go through Integer.parseInt, so "42" gives 42 while "4.5"
     * or " 7" give 0. A Long is narrowed with intValue, so 4294967297 wraps to 1. Other types such
     * as a Double are parsed from toString, so 3.0 becomes "3.0" and yields 0, not 3.
     */
    private static int safeParseInt(JSONObject jsonObject, String fieldName) throws JSONException {
        if (jsonObject.has(fieldName) && !jsonObject.isNull(fieldName)) {
            Object value = jsonObject.get(fieldName);
            if (value instanceof String) {
                String stringValue = (String) value;
                if (stringValue.isEmpty()) {
                    return 0;
                }
                try {
                    return Integer.parseInt(stringValue);
                } catch (NumberFormatException e) {
                    return 0;
                }
            } else if (value instanceof Integer) {
                return (Integer) value;
            } else if (value instanceof Long) {
                return ((Long) value).intValue();
            } else if (value == null) {
                return 0;
            } else {
                try {
                    return Integer.parseInt(value.toString());
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }


    /**
     * Public parser for the discussion-feed envelope, also reused for the report and comment like
     * and unlike replies. code and msg are mandatory; data, when present and non-null, must be an
     * object or getJSONObject throws. Without data the bean's data is never set, and without list
     * the MessageData's list is never set, so both keep whatever default the bean classes give
     * them.
     */
    public static MessageResponse parseMessageResponse(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        MessageResponse response = new MessageResponse();

        response.setCode(jsonObject.getInt("code"));
        response.setMsg(jsonObject.getString("msg"));

        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            JSONObject dataObject = jsonObject.getJSONObject("data");
            MessageResponse.MessageData messageData = new MessageResponse.MessageData();

            if (dataObject.has("list") && !dataObject.isNull("list")) {
                JSONArray listArray = dataObject.getJSONArray("list");
                List<MessageResponse.DiscussionItem> discussionList = new ArrayList<>();
                for (int i = 0; i < listArray.length(); i++) {
                    JSONObject itemJson = listArray.getJSONObject(i);
                    MessageResponse.DiscussionItem item = parseDiscussionItem(itemJson);
                    discussionList.add(item);
                }
                messageData.setList(discussionList);
            }

            // hasNext falls back to false when the key is missing or its value cannot be read as a
            // boolean.
            messageData.setHasNext(dataObject.optBoolean("hasNext", false));

            if (dataObject.has("nextCursor") && !dataObject.isNull("nextCursor")) {
                // nextCursor is stored exactly as the JSON held it, number or string, with no
                // conversion; a missing or null cursor leaves the field unset.
                messageData.setNextCursor(dataObject.get("nextCursor"));
            }

            response.setData(messageData);
        }

        return response;
    }


    /**
     * Ids go through safeParseLong, so 123, "123" and an unparsable "x" become 123, 123 and 0.
     * Text fields default to "" and counts and flags to 0 or false through the opt readers.
     * imageList and userInfo are optional, but an imageList element that is not an object throws
     * and fails the whole feed.
     */
    private static MessageResponse.DiscussionItem parseDiscussionItem(JSONObject itemJson) throws JSONException {
        MessageResponse.DiscussionItem item = new MessageResponse.DiscussionItem();

        item.setDiscussionId(safeParseLong(itemJson, "discussionId"));
        item.setAgencyId(safeParseLong(itemJson, "agencyId"));
        item.setAgencyName(itemJson.optString("agencyName", ""));
        item.setUserId(safeParseLong(itemJson, "userId"));
        item.setContent(itemJson.optString("content", ""));
        item.setLikeCount(itemJson.optInt("likeCount", 0));
        item.setCommentCount(itemJson.optInt("commentCount", 0));
        item.setMediaFlag(itemJson.optInt("mediaFlag", 0));
        item.setLikeFlag(itemJson.optBoolean("likeFlag", false));
        item.setCreateTime(itemJson.optString("createTime", ""));

        // The list is set only when the key holds a non-null array: an empty array gives an empty
        // list, while a missing key leaves the item's image list at its default.
        if (itemJson.has("imageList") && !itemJson.isNull("imageList")) {
            JSONArray imageArray = itemJson.getJSONArray("imageList");
            List<MessageResponse.ImageItem> imageList = new ArrayList<>();
            for (int j = 0; j < imageArray.length(); j++) {
                JSONObject imageJson = imageArray.getJSONObject(j);
                MessageResponse.ImageItem imageItem = new MessageResponse.ImageItem();
                imageItem.setImageType(imageJson.optString("imageType", ""));
                imageItem.setImageUrl(imageJson.optString("imageUrl", ""));
                imageItem.setImageSize(imageJson.optInt("imageSize", 0));
                imageItem.setSortOrder(imageJson.optInt("sortOrder", 0));
                imageList.add(imageItem);
            }
            item.setImageList(imageList);
        }

        // userType, sex and every ipDetail field are read as strings in this parser, whereas
        // parseCommentItem reads userType with optInt, so values move between the two UserInfo
        // beans only with conversion.
        if (itemJson.has("userInfo") && !itemJson.isNull("userInfo")) {
            JSONObject userInfoJson = itemJson.getJSONObject("userInfo");
            MessageResponse.UserInfo userInfo = new MessageResponse.UserInfo();
            userInfo.setUserId(safeParseLong(userInfoJson, "userId"));
            userInfo.setUserType(userInfoJson.optString("userType", ""));
            userInfo.setNickName(userInfoJson.optString("nickName", ""));
            userInfo.setSex(userInfoJson.optString("sex", ""));
            userInfo.setAvatar(userInfoJson.optString("avatar", ""));

            // ipDetail is attached only when present and non-null inside userInfo, and each of its
            // fields falls back to "" on its own, so a partial object still produces a bean.
            if (userInfoJson.has("ipDetail") && !userInfoJson.isNull("ipDetail")) {
                JSONObject ipDetailJson = userInfoJson.getJSONObject("ipDetail");
                MessageResponse.IpDetail ipDetail = new MessageResponse.IpDetail();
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

        return item;
    }


    /**
     * Reads only code and msg and ignores any data, so the like, unlike and add-comment callers
     * receive a MessageResponse whose data is never filled in.
     */
    private static MessageResponse parseBasicResponse(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        MessageResponse response = new MessageResponse();

        response.setCode(jsonObject.getInt("code"));
        response.setMsg(jsonObject.getString("msg"));


        return response;
    }


    /**
     * Same envelope handling as parseMessageResponse but for comment pages: mandatory code and
     * msg, optional data object, optional list, hasNext defaulting to false and a raw nextCursor.
     * Each list entry goes through parseCommentItem, which also walks nested childComments.
     */
    private static CommentResponse parseCommentResponse(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        CommentResponse response = new CommentResponse();

        response.setCode(jsonObject.getInt("code"));
        response.setMsg(jsonObject.getString("msg"));

        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            JSONObject dataObject = jsonObject.getJSONObject("data");
            CommentResponse.CommentData commentData = new CommentResponse.CommentData();

            if (dataObject.has("list") && !dataObject.isNull("list")) {
                JSONArray listArray = dataObject.getJSONArray("list");
                List<CommentResponse.CommentItem> commentList = new ArrayList<>();
                for (int i = 0; i < listArray.length(); i++) {
                    JSONObject itemJson = listArray.getJSONObject(i);
                    CommentResponse.CommentItem item = parseCommentItem(itemJson);
                    commentList.add(item);
                }
                commentData.setList(commentList);
            }

            commentData.setHasNext(dataObject.optBoolean("hasNext", false));

            if (dataObject.has("nextCursor") && !dataObject.isNull("nextCursor")) {
                commentData.setNextCursor(dataObject.get("nextCursor"));
            }

            response.setData(commentData);
        }

        return response;
    }


    /**
     * Unlike the discussion parsers, every id here is read with optString, so a numeric 42 becomes
     * "42" and a missing id becomes "". createTime is read as a long with optLong, defaulting to
     * 0, rather than as a string.
     */
    private static CommentResponse.CommentItem parseCommentItem(JSONObject itemJson) throws JSONException {
        CommentResponse.CommentItem item = new CommentResponse.CommentItem();

        item.setCommentId(itemJson.optString("commentId", ""));
        item.setAgencyId(itemJson.optString("agencyId", ""));
        item.setDiscussionId(itemJson.optString("discussionId", ""));
        item.setParentId(itemJson.optString("parentId", ""));
        item.setRootId(itemJson.optString("rootId", ""));
        item.setContent(itemJson.optString("content", ""));
        item.setLikeCount(itemJson.optInt("likeCount", 0));
        item.setLikeFlag(itemJson.optBoolean("likeFlag", false));
        item.setChildCount(itemJson.optInt("childCount", 0));
        item.setAttrs(itemJson.optInt("attrs", 0));
        item.setCreateTime(itemJson.optLong("createTime", 0));

        // 解析回复用户信息
        if (itemJson.has("replyUserId") && !itemJson.isNull("replyUserId")) {
            // The guard leaves the reply fields untouched when the key is missing or JSON null, so
            // they keep the bean's default; getCommentChildPage may later overwrite them from the
            // parent comment.
            item.setReplyUserId(itemJson.optString("replyUserId", ""));
        }
        if (itemJson.has("replyUserName") && !itemJson.isNull("replyUserName")) {
            item.setReplyUserName(itemJson.optString("replyUserName", ""));
        }

        // userId and userType use optLong and optInt, so numeric strings are coerced and any other
        // non-number falls back to 0 rather than throwing.
        if (itemJson.has("userInfo") && !itemJson.isNull("userInfo")) {
            JSONObject userInfoJson = itemJson.getJSONObject("userInfo");
            CommentResponse.UserInfo userInfo = new CommentResponse.UserInfo();
            userInfo.setUserId(userInfoJson.optLong("userId", 0));
            userInfo.setUserType(userInfoJson.optInt("userType", 0));
            userInfo.setNickName(userInfoJson.optString("nickName", ""));
            userInfo.setSex(userInfoJson.optString("sex", ""));
            userInfo.setAvatar(userInfoJson.optString("avatar", ""));

            if (userInfoJson.has("ipDetail") && !userInfoJson.isNull("ipDetail")) {
                JSONObject ipDetailJson = userInfoJson.getJSONObject("ipDetail");
                CommentResponse.IpDetail ipDetail = new CommentResponse.IpDetail();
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

        if (itemJson.has("imageList") && !itemJson.isNull("imageList")) {
            JSONArray imageArray = itemJson.getJSONArray("imageList");
            List<CommentResponse.ImageItem> imageList = new ArrayList<>();
            for (int j = 0; j < imageArray.length(); j++) {
                JSONObject imageJson = imageArray.getJSONObject(j);
                CommentResponse.ImageItem imageItem = new CommentResponse.ImageItem();
                imageItem.setImageType(imageJson.optString("imageType", ""));
                imageItem.setImageUrl(imageJson.optString("imageUrl", ""));
                imageItem.setImageSize(imageJson.optInt("imageSize", 0));
                imageItem.setSortOrder(imageJson.optInt("sortOrder", 0));
                imageList.add(imageItem);
            }
            item.setImageList(imageList);
        }

        // Children are parsed by recursion into this same method, so nesting depth in the result
        // follows the JSON, and one malformed child anywhere fails its whole page.
        if (itemJson.has("childComments") && !itemJson.isNull("childComments")) {
            JSONArray childArray = itemJson.getJSONArray("childComments");
            List<CommentResponse.CommentItem> childList = new ArrayList<>();
            for (int k = 0; k < childArray.length(); k++) {
                JSONObject childJson = childArray.getJSONObject(k);
                CommentResponse.CommentItem childItem = parseCommentItem(childJson);
                childList.add(childItem);
            }
            item.setChildComments(childList);
        }

        return item;
    }


    /**
     * Same lenient rules as safeParseInt but widening instead of narrowing: an Integer is widened,
     * a Long is returned as is, "" or "12a" give 0, and a Double such as 5.0 is parsed from "5.0"
     * and so gives 0.
     */
    private static long safeParseLong(JSONObject jsonObject, String fieldName) throws JSONException {
        if (jsonObject.has(fieldName) && !jsonObject.isNull(fieldName)) {
            Object value = jsonObject.get(fieldName);
            if (value instanceof String) {
                String stringValue = (String) value;
                if (stringValue.isEmpty()) {
                    return 0L;
                }
                try {
                    return Long.parseLong(stringValue);
                } catch (NumberFormatException e) {
                    return 0L;
                }
            } else if (value instanceof Integer) {
                return ((Integer) value).longValue();
            } else if (value instanceof Long) {
                return (Long) value;
            } else if (value == null) {
                return 0L;
            } else {
                try {
                    return Long.parseLong(value.toString());
                } catch (NumberFormatException e) {
                    return 0L;
                }
            }
        }
        return 0L;
    }


    /**
     * If any argument is null the method only logs and returns, so the callback never fires and a
     * caller waiting on it gets no signal. The request body is built from the bean by
     * RequestBodyBuilder.report.
     */
    public static void report(Context context, String token, ReportRequestBean requestBody, HomeInterfaces callback) {
        if (context == null || token == null || requestBody == null || callback == null) {
            Log.e(TAG, "report: Invalid parameters");
            return;
        }


        RetrofitManager.getRetrofit().create(HttpHomeService.class).report(token, RequestBodyBuilder.report(requestBody)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A non-2xx reply reports FAIL_MESSAGE and toasts get_net_error; its body,
                    // which may carry the server's error text, is never read.
                    if (response == null || !response.isSuccessful()) {
                        callback.onFail(FAIL_MESSAGE);
                        ToastUtils.showCustomToast(context, context.getString(R.string.get_net_error));
                        return;
                    }

                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        ToastUtils.showCustomToast(context, context.getString(R.string.data_null));
                        callback.onFail(FAIL_MESSAGE);
                        return;
                    }

                    String responseString = responseBody.string();
                    Log.e("devtrace333", responseString);
                    // The reply goes through the full feed parser, so a data object in it, if any,
                    // is read as a discussion page as well.
                    MessageResponse messageResponse = parseMessageResponse(responseString);

                    if (messageResponse.getCode() == SUCCESS_CODE) {
                        callback.onSuccess(messageResponse);
                    } else {
                        // Here the callback gets the numeric code as text while the server's msg
                        // goes to the toast: {"code":401,"msg":"expired"} gives onFail("401") and
                        // a toast reading expired. The home handlers pass msg to onFail instead.
                        callback.onFail(String.valueOf(messageResponse.getCode()));
                        ToastUtils.showCustomToast(context, messageResponse.getMsg());
                    }
                } catch (Exception e) {
                    // The catch covers reading and parsing errors and also anything thrown from
                    // the caller's own onSuccess or onFail, since those calls sit inside the try,
                    // so a throwing callback can be followed by onFail("data_error").
                    Log.e(TAG, "Error processing response: " + e.getMessage());
                    callback.onFail("data_error");
                    ToastUtils.showCustomToast(context, context.getString(R.string.data_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "Network call failed: " + t.getMessage());
                callback.onFail(FAIL_MESSAGE);
                ToastUtils.showCustomToast(context, context.getString(R.string.no_signal));
            }
        });
    }


    /**
     * HomeInterfaces twin of the OperationCallback overload below; both send the same request and
     * parse with parseBasicResponse, so a success carries only code and msg. No loading dialog is
     * shown.
     */
    public static void likeDiscussion(Context context, String token, Long discussionId, HomeInterfaces callback) {
        if (context == null || token == null || discussionId == null || callback == null) {
            Log.e(TAG, "likeDiscussion: Invalid parameters");
            return;
        }

        RetrofitManager.getRetrofit().create(HttpHomeService.class).likeDiscussion(token, discussionId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response == null || !response.isSuccessful()) {
                        callback.onFail(FAIL_MESSAGE);
                        ToastUtils.showCustomToast(context, context.getString(R.string.get_net_error));
                        return;
                    }

                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        ToastUtils.showCustomToast(context, context.getString(R.string.data_null));
                        callback.onFail(FAIL_MESSAGE);
                        return;
                    }

                    String responseString = responseBody.string();
                    Log.d(TAG, "Like response: " + responseString);
                    MessageResponse likeResponse = parseBasicResponse(responseString);

                    if (likeResponse.getCode() == SUCCESS_CODE) {
                        callback.onSuccess(likeResponse);
                    } else {
                        callback.onFail(String.valueOf(likeResponse.getCode()));
                        ToastUtils.showCustomToast(context, likeResponse.getMsg());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error processing like response: " + e.getMessage());
                    callback.onFail("data_error");
                    ToastUtils.showCustomToast(context, context.getString(R.string.data_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "Like network call failed: " + t.getMessage());
                callback.onFail(FAIL_MESSAGE);
                ToastUtils.showCustomToast(context, context.getString(R.string.no_signal));
            }
        });
    }


    /**
     * The HomeDataCallback pair mirrors the HomeInterfaces pair above step for step, loading
     * dialog and no_signal toast included; only the callback type differs.
     */
    public static void getHomeHigh(Context context, String token, HomeDataCallback callback) {
        executeHomeRequestWithCallback(context, token, callback, true);
    }

    public static void getHomeLow(Context context, String token, HomeDataCallback callback) {
        executeHomeRequestWithCallback(context, token, callback, false);
    }

    /**
     * The dialog is dismissed before any callback method runs, so a caller that starts another
     * request from onSuccess or onFail never sees this dialog still showing.
     */
    private static void executeHomeRequestWithCallback(Context context, String token, HomeDataCallback callback, boolean isHigh) {
        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();

        HttpHomeService httpHomeService = RetrofitManager.getRetrofit().create(HttpHomeService.class);

        Call<ResponseBody> call = isHigh ? httpHomeService.getHomeHigh(token) : httpHomeService.getHomeLow(token);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                loadingDialog.dismiss();
                handleHomeResponse(response, callback);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loadingDialog.dismiss();
                callback.onFail(FAIL_MESSAGE);
                ToastUtils.showCustomToast(context, context.getString(R.string.no_signal));
            }
        });
    }


    /**
     * Mirrors handleResponse: an HTTP failure or empty body gives RESPONSE_ERROR, a body code of
     * 200 gives onSuccess, any other code passes the server's msg, and read or parse errors pass
     * the prefixed exception text.
     */
    private static void handleHomeResponse(Response<ResponseBody> response, HomeDataCallback callback) {
        if (response.isSuccessful() && response.body() != null) {
            try {
                String responseString = response.body().string();
                HomeHighResponse highResponse = parseResponse(responseString);
                Log.d(TAG, "Response: " + responseString);

                if (highResponse.getCode() == SUCCESS_CODE) {
                    callback.onSuccess(highResponse);
                } else {
                    callback.onFail(highResponse.getMsg());
                }
            } catch (IOException | JSONException e) {
                Log.e(TAG, PARSE_ERROR_PREFIX + e.getMessage(), e);
                callback.onFail(PARSE_ERROR_PREFIX + e.getMessage());
            }
        } else {
            Log.e(TAG, RESPONSE_ERROR);
            callback.onFail(RESPONSE_ERROR);
        }
    }


    /**
     * A null context, token or callback makes the method log and return without calling back. The
     * reply goes through parseMessageResponse, so a success delivers the discussion list together
     * with hasNext and the raw nextCursor.
     */
    public static void getMessage(Context context, String token, MessageCallback callback) {
        if (context == null || token == null || callback == null) {
            Log.e(TAG, "getMessage: Invalid parameters");
            return;
        }

        // The two trailing arguments are fixed, so every call with the same token issues an
        // identical request; a returned nextCursor is never sent back from here.
        RetrofitManager.getRetrofit().create(HttpHomeService.class).getMessage(token, 100,null).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response == null || !response.isSuccessful()) {
                        callback.onFail(FAIL_MESSAGE);
                        ToastUtils.showCustomToast(context, context.getString(R.string.get_net_error));
                        return;
                    }

                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        ToastUtils.showCustomToast(context, context.getString(R.string.data_null));
                        callback.onFail(FAIL_MESSAGE);
                        return;
                    }

                    String responseString = responseBody.string();
                    Log.e("devtrace333", responseString);
                    MessageResponse messageResponse = parseMessageResponse(responseString);

                    if (messageResponse.getCode() == SUCCESS_CODE) {
                        callback.onSuccess(messageResponse);
                    } else {
                        callback.onFail(String.valueOf(messageResponse.getCode()));
                        ToastUtils.showCustomToast(context, messageResponse.getMsg());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error processing response: " + e.getMessage());
                    callback.onFail("data_error");
                    ToastUtils.showCustomToast(context, context.getString(R.string.data_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "Network call failed: " + t.getMessage());
                callback.onFail(FAIL_MESSAGE);
                ToastUtils.showCustomToast(context, context.getString(R.string.no_signal));
            }
        });
    }

    /**
     * pageSize, pageToken and discussionId are neither checked nor defaulted; they are passed through
     * as given, null included. This is the only comment request that shows a LoadingDialog. It is
     * dismissed first in both callbacks, ahead of every early return and exception path.
     */
    public static void getCommentRootPage(Context context, String token, Integer pageSize, String pageToken, Long discussionId, CommentCallback callback) {
        // Validation runs before the dialog is created, so an early return for a null argument
        // never leaves a dialog on screen.
        if (context == null || token == null || callback == null) {
            Log.e(TAG, "getCommentRootPage: Invalid parameters");
            return;
        }

        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();

        RetrofitManager.getRetrofit().create(HttpHomeService.class).getCommentRootPage(token, pageSize, pageToken, discussionId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                loadingDialog.dismiss();
                try {
                    if (response == null || !response.isSuccessful()) {
                        callback.onFail(FAIL_MESSAGE);
                        ToastUtils.showCustomToast(context, context.getString(R.string.get_net_error));
                        return;
                    }

                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        ToastUtils.showCustomToast(context, context.getString(R.string.data_null));
                        callback.onFail(FAIL_MESSAGE);
                        return;
                    }

                    String responseString = responseBody.string();
                    Log.d("一级评论数据", "Comment response: " + responseString);
                    // Root comments arrive with any nested childComments already parsed; reply
                    // names stay exactly as the server sent them, because the parent lookup done
                    // in getCommentChildPage is not applied here.
                    CommentResponse commentResponse = parseCommentResponse(responseString);

                    if (commentResponse.getCode() == SUCCESS_CODE) {
                        callback.onSuccess(commentResponse);
                    } else {
                        callback.onFail(String.valueOf(commentResponse.getCode()));
                        ToastUtils.showCustomToast(context, commentResponse.getMsg());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error processing comment response: " + e.getMessage());
                    callback.onFail("data_error");
                    ToastUtils.showCustomToast(context, context.getString(R.string.data_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loadingDialog.dismiss();
                Log.e(TAG, "Comment network call failed: " + t.getMessage());
                callback.onFail(FAIL_MESSAGE);
                ToastUtils.showCustomToast(context, context.getString(R.string.no_signal));
            }
        });
    }

    /**
     * Same request and result handling as the HomeInterfaces likeDiscussion overload; callers
     * holding an OperationCallback reach this one.
     */
    public static void likeDiscussion(Context context, String token, Long discussionId, OperationCallback callback) {
        if (context == null || token == null || discussionId == null || callback == null) {
            Log.e(TAG, "likeDiscussion: Invalid parameters");
            return;
        }

        RetrofitManager.getRetrofit().create(HttpHomeService.class).likeDiscussion(token, discussionId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response == null || !response.isSuccessful()) {
                        callback.onFail(FAIL_MESSAGE);
                        ToastUtils.showCustomToast(context, context.getString(R.string.get_net_error));
                        return;
                    }

                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        ToastUtils.showCustomToast(context, context.getString(R.string.data_null));
                        callback.onFail(FAIL_MESSAGE);
                        return;
                    }

                    String responseString = responseBody.string();
                    Log.d(TAG, "Like response: " + responseString);
                    MessageResponse likeResponse = parseBasicResponse(responseString);

                    if (likeResponse.getCode() == SUCCESS_CODE) {
                        callback.onSuccess(likeResponse);
                    } else {
                        callback.onFail(String.valueOf(likeResponse.getCode()));
                        ToastUtils.showCustomToast(context, likeResponse.getMsg());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error processing like response: " + e.getMessage());
                    callback.onFail("data_error");
                    ToastUtils.showCustomToast(context, context.getString(R.string.data_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "Like network call failed: " + t.getMessage());
                callback.onFail(FAIL_MESSAGE);
                ToastUtils.showCustomToast(context, context.getString(R.string.no_signal));
            }
        });
    }

    public static void unlikeDiscussion(Context context, String token, Long discussionId, OperationCallback callback) {
        // The id is logged before validation, so a null id shows up as the text "null" just before
        // the early return.
        Log.e("devtrace", String.valueOf(discussionId));
        if (context == null || token == null || discussionId == null || callback == null) {
            Log.e(TAG, "unlikeDiscussion: Invalid parameters");
            return;
        }

        // Success needs only a 2xx reply whose body code is 200; any data in the body is ignored
        // because parseBasicResponse reads just code and msg.
        RetrofitManager.getRetrofit().create(HttpHomeService.class).unlikeDiscussion(token, discussionId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response == null || !response.isSuccessful()) {
                        callback.onFail(FAIL_MESSAGE);
                        ToastUtils.showCustomToast(context, context.getString(R.string.get_net_error));
                        return;
                    }

                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        ToastUtils.showCustomToast(context, context.getString(R.string.data_null));
                        callback.onFail(FAIL_MESSAGE);
                        return;
                    }

                    String responseString = responseBody.string();
                    Log.d(TAG, "Unlike response: " + responseString);
                    MessageResponse unlikeResponse = parseBasicResponse(responseString);

                    if (unlikeResponse.getCode() == SUCCESS_CODE) {
                        callback.onSuccess(unlikeResponse);
                    } else {
                        callback.onFail(String.valueOf(unlikeResponse.getCode()));
                        ToastUtils.showCustomToast(context, unlikeResponse.getMsg());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error processing unlike response: " + e.getMessage());
                    callback.onFail("data_error");
                    ToastUtils.showCustomToast(context, context.getString(R.string.data_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "Unlike network call failed: " + t.getMessage());
                callback.onFail(FAIL_MESSAGE);
                ToastUtils.showCustomToast(context, context.getString(R.string.no_signal));
            }
        });
    }

    /**
     * Only context, token, discussionId, userId, content and callback are required; agencyId,
     * parentId and replyUserId may be null. Unlike report, this call builds its JSON body inline
     * instead of through RequestBodyBuilder.
     */
    public static void addComment(Context context, String token, Long agencyId, Long discussionId, Long userId, Long parentId, Long replyUserId, String content, OperationCallback callback) {
        if (context == null || token == null || discussionId == null || userId == null || content == null || callback == null) {
            Log.e(TAG, "addComment: Invalid parameters");
            return;
        }

        try {

            JSONObject jsonObject = new JSONObject();
            // A null agencyId or parentId is sent as 0; for example a top-level comment passes
            // parentId as null and the body carries "parentId":0.
            jsonObject.put("agencyId", agencyId != null ? agencyId : 0);
            jsonObject.put("discussionId", discussionId);
            jsonObject.put("userId", userId);
            jsonObject.put("parentId", parentId != null ? parentId : 0);
            // replyUserId is put as given, and with org.json a null value removes the key, so a
            // null replyUserId is left out of the body instead of being sent as 0 or null.
            jsonObject.put("replyUserId", replyUserId);
            jsonObject.put("content", content);
            Log.e("devtrace", "addComment: " + jsonObject);

            String jsonString = jsonObject.toString();
            Log.d(TAG, "Comment request body: " + jsonString);

            // The JSON text is wrapped as an application/json body with a UTF-8 charset, which is
            // what the addComment service call receives.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);

            RetrofitManager.getRetrofit().create(HttpHomeService.class).addComment(token, requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response == null || !response.isSuccessful()) {
                        callback.onFail(FAIL_MESSAGE);
                        ToastUtils.showCustomToast(context, context.getString(R.string.get_net_error));
                        return;
                    }

                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        ToastUtils.showCustomToast(context, context.getString(R.string.data_null));
                        callback.onFail(FAIL_MESSAGE);
                        return;
                    }

                    String responseString = responseBody.string();
                    Log.d(TAG, "Comment response: " + responseString);
                    MessageResponse commentResponse = parseBasicResponse(responseString);

                    if (commentResponse.getCode() == SUCCESS_CODE) {
                        callback.onSuccess(commentResponse);
                    } else {
                        callback.onFail(String.valueOf(commentResponse.getCode()));
                        ToastUtils.showCustomToast(context, commentResponse.getMsg());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error processing comment response: " + e.getMessage());
                    callback.onFail("data_error");
                    ToastUtils.showCustomToast(context, context.getString(R.string.data_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "Comment network call failed: " + t.getMessage());
                callback.onFail(FAIL_MESSAGE);
                ToastUtils.showCustomToast(context, context.getString(R.string.no_signal));
            }
        });
        } catch (Exception e) {
            // Reached when building the body or enqueueing throws; unlike the network paths, this
            // onFail("data_error") and its toast run synchronously on the calling thread before
            // addComment returns.
            Log.e(TAG, "Error creating comment request: " + e.getMessage());
            callback.onFail("data_error");
            ToastUtils.showCustomToast(context, context.getString(R.string.data_error));
        }
    }

    /**
     * OperationCallback twin of the HomeInterfaces report above, with identical validation, body
     * building, parsing and toasts.
     */
    public static void report(Context context, String token, ReportRequestBean requestBody, OperationCallback callback) {
        if (context == null || token == null || requestBody == null || callback == null) {
            Log.e(TAG, "report: Invalid parameters");
            return;
        }

        RetrofitManager.getRetrofit().create(HttpHomeService.class).report(token, RequestBodyBuilder.report(requestBody)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response == null || !response.isSuccessful()) {
                        callback.onFail(FAIL_MESSAGE);
                        ToastUtils.showCustomToast(context, context.getString(R.string.get_net_error));
                        return;
                    }

                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        ToastUtils.showCustomToast(context, context.getString(R.string.data_null));
                        callback.onFail(FAIL_MESSAGE);
                        return;
                    }

                    String responseString = responseBody.string();
                    Log.e("devtrace333", responseString);
                    MessageResponse messageResponse = parseMessageResponse(responseString);

                    if (messageResponse.getCode() == SUCCESS_CODE) {
                        callback.onSuccess(messageResponse);
                    } else {
                        callback.onFail(String.valueOf(messageResponse.getCode()));
                        ToastUtils.showCustomToast(context, messageResponse.getMsg());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error processing response: " + e.getMessage());
                    callback.onFail("data_error");
                    ToastUtils.showCustomToast(context, context.getString(R.string.data_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "Network call failed: " + t.getMessage());
                callback.onFail(FAIL_MESSAGE);
                ToastUtils.showCustomToast(context, context.getString(R.string.no_signal));
            }
        });
    }

    /**
     * commentId is a string, matching the string ids produced by parseCommentItem, and it is
     * logged before the null check.
     */
    public static void likeComment(Context context, String token, String commentId, OperationCallback callback) {
        Log.e("devtrace", "likeComment: commentId = " + commentId);
        if (context == null || token == null || commentId == null || callback == null) {
            Log.e(TAG, "likeComment: Invalid parameters");
            return;
        }

        RetrofitManager.getRetrofit().create(HttpHomeService.class).likeComment(token, commentId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response == null || !response.isSuccessful()) {
                        callback.onFail(FAIL_MESSAGE);
                        ToastUtils.showCustomToast(context, context.getString(R.string.get_net_error));
                        return;
                    }

                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        ToastUtils.showCustomToast(context, context.getString(R.string.data_null));
                        callback.onFail(FAIL_MESSAGE);
                        return;
                    }

                    String responseString = responseBody.string();
                    Log.d(TAG, "Like comment response: " + responseString);
                    // Because parseMessageResponse is used, a non-null data field must be a JSON
                    // object; a scalar such as true makes getJSONObject throw and the outcome
                    // becomes onFail("data_error").
                    MessageResponse messageResponse = parseMessageResponse(responseString);

                    if (messageResponse.getCode() == SUCCESS_CODE) {
                        callback.onSuccess(messageResponse);
                    } else {
                        callback.onFail(String.valueOf(messageResponse.getCode()));
                        ToastUtils.showCustomToast(context, messageResponse.getMsg());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error processing like comment response: " + e.getMessage());
                    callback.onFail("data_error");
                    ToastUtils.showCustomToast(context, context.getString(R.string.data_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "Like comment network call failed: " + t.getMessage());
                callback.onFail(FAIL_MESSAGE);
                ToastUtils.showCustomToast(context, context.getString(R.string.no_signal));
            }
        });
    }

    /**
     * Same flow as likeComment, including the feed parser for the reply, but against the
     * unlikeComment endpoint and without logging the id first.
     */
    public static void unlikeComment(Context context, String token, String commentId, OperationCallback callback) {
        if (context == null || token == null || commentId == null || callback == null) {
            Log.e(TAG, "unlikeComment: Invalid parameters");
            return;
        }

        RetrofitManager.getRetrofit().create(HttpHomeService.class).unlikeComment(token, commentId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response == null || !response.isSuccessful()) {
                        callback.onFail(FAIL_MESSAGE);
                        ToastUtils.showCustomToast(context, context.getString(R.string.get_net_error));
                        return;
                    }

                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        ToastUtils.showCustomToast(context, context.getString(R.string.data_null));
                        callback.onFail(FAIL_MESSAGE);
                        return;
                    }

                    String responseString = responseBody.string();
                    Log.d(TAG, "Unlike comment response: " + responseString);
                    MessageResponse messageResponse = parseMessageResponse(responseString);

                    if (messageResponse.getCode() == SUCCESS_CODE) {
                        callback.onSuccess(messageResponse);
                    } else {
                        callback.onFail(String.valueOf(messageResponse.getCode()));
                        ToastUtils.showCustomToast(context, messageResponse.getMsg());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error processing unlike comment response: " + e.getMessage());
                    callback.onFail("data_error");
                    ToastUtils.showCustomToast(context, context.getString(R.string.data_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "Unlike comment network call failed: " + t.getMessage());
                callback.onFail(FAIL_MESSAGE);
                ToastUtils.showCustomToast(context, context.getString(R.string.no_signal));
            }
        });
    }

    /**
     * Unlike the root page, parentId is required, while pageSize and pageToken pass through as
     * given; no loading dialog is shown. After parsing, reply targets are filled in from the same
     * page, and only then is the body code checked.
     */
    public static void getCommentChildPage(Context context, String token, Integer pageSize, String pageToken, String parentId, CommentCallback callback) {
        if (context == null || token == null || parentId == null || callback == null) {
            Log.e(TAG, "getCommentChildPage: Invalid parameters");
            return;
        }

        RetrofitManager.getRetrofit().create(HttpHomeService.class).getCommentChildPage(token, pageSize, pageToken, parentId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response == null || !response.isSuccessful()) {
                        callback.onFail(FAIL_MESSAGE);
                        ToastUtils.showCustomToast(context, context.getString(R.string.get_net_error));
                        return;
                    }

                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        ToastUtils.showCustomToast(context, context.getString(R.string.data_null));
                        callback.onFail(FAIL_MESSAGE);
                        return;
                    }

                    String responseString = responseBody.string();
                    Log.d(TAG, "=== /app/comment/child-page 响应数据 ===");
                    Log.d(TAG, "二级评论数据: ----" + parentId + "----" + (responseString));
                    CommentResponse commentResponse = parseCommentResponse(responseString);

                    // The reply-target rewrite below runs only when the parsed page has a list; a
                    // page without data or list goes straight to the code check.
                    if (commentResponse != null && commentResponse.getData() != null && commentResponse.getData().getList() != null) {
                        Log.d(TAG, "解析后的二级评论数量: " + commentResponse.getData().getList().size());

                        // 创建评论ID到评论的映射，用于查找父评论
                        Map<String, CommentResponse.CommentItem> parentCommentMap = new HashMap<>();
                        // The map covers only this page's top-level items. Ids come from
                        // optString, so items lacking a commentId all share the key "", and with
                        // duplicate ids the later item replaces the earlier one.
                        for (CommentResponse.CommentItem item : commentResponse.getData().getList()) {
                            parentCommentMap.put(item.getCommentId(), item);
                        }

                        // Items whose parentId equals rootId answer the root directly and are
                        // skipped; because both default to "", an item missing both ids is skipped
                        // too. childComments nested inside an item are not visited.
                        for (int i = 0; i < commentResponse.getData().getList().size(); i++) {
                            CommentResponse.CommentItem item = commentResponse.getData().getList().get(i);
                            Log.d(TAG, "二级评论[" + i + "]:");
                            Log.d(TAG, "  - CommentId: " + item.getCommentId());
                            Log.d(TAG, "  - ReplyUserId: " + item.getReplyUserId());
                            Log.d(TAG, "  - ReplyUserName: " + item.getReplyUserName());
                            Log.d(TAG, "  - ParentId: " + item.getParentId());
                            Log.d(TAG, "  - RootId: " + item.getRootId());
                            Log.d(TAG, "  - 用户名: " + (item.getUserInfo() != null ? item.getUserInfo().getNickName() : "null"));
                            Log.d(TAG, "  - 用户ID: " + (item.getUserInfo() != null ? item.getUserInfo().getUserId() : "null"));

                            // 手动设置回复用户信息
                            if (item.getParentId() != null && !item.getParentId().equals(item.getRootId())) {
                                // 这是回复某人的评论，ParentId不等于RootId
                                CommentResponse.CommentItem parentComment = parentCommentMap.get(item.getParentId());
                                // Worked example: A has id "2", parentId "1", rootId "1" and is
                                // written by Ann; B has id "3", parentId "2", rootId "1". A is
                                // skipped because its parent is the root. B finds A in the map and
                                // gets replyUserId set to Ann's userId and replyUserName "Ann". If
                                // the parent is on another page or lacks userInfo, the server's
                                // values stay.
                                if (parentComment != null && parentComment.getUserInfo() != null) {
                                    // A parent whose userInfo lacked userId was parsed with
                                    // optLong's default of 0, so the reply id becomes the text
                                    // "0".
                                    item.setReplyUserId(String.valueOf(parentComment.getUserInfo().getUserId()));
                                    item.setReplyUserName(parentComment.getUserInfo().getNickName());
                                    Log.d(TAG, "  - 回复指向: " + (item.getUserInfo() != null ? item.getUserInfo().getNickName() : "null") + " ▶ " + parentComment.getUserInfo().getNickName());
                                }
                            }
                        }
                    } else {
                        Log.d(TAG, "解析后的数据为空或null");
                    }

                    if (commentResponse.getCode() == SUCCESS_CODE) {
                        callback.onSuccess(commentResponse);
                    } else {
                        callback.onFail(String.valueOf(commentResponse.getCode()));
                        ToastUtils.showCustomToast(context, commentResponse.getMsg());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error processing child comment response: " + e.getMessage());
                    callback.onFail("data_error");
                    ToastUtils.showCustomToast(context, context.getString(R.string.data_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "Child comment network call failed: " + t.getMessage());
                callback.onFail(FAIL_MESSAGE);
                ToastUtils.showCustomToast(context, context.getString(R.string.no_signal));
            }
        });
    }

    /**
     * No argument is null-checked, and no dialog or toast is shown; results go to onSuccess or
     * onFailure. Parsing happens before the raw body is logged, so an unparsable reply shows up
     * only through the parse-error log.
     */
    public static void getMyReleasePage(Context context, String token, Integer pageSize, String pageToken, MyReleaseCallback callback) {
        HttpHomeService service = RetrofitManager.getRetrofit().create(HttpHomeService.class);
        Call<ResponseBody> call = service.getMyReleasePage(token, pageSize, pageToken);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        String responseString = response.body().string();
                        MyReleaseResponse myReleaseResponse = parseMyReleaseResponse(responseString);
                        Log.d(TAG, "MyRelease Response: " + responseString);

                        if (myReleaseResponse.getCode() == SUCCESS_CODE) {
                            callback.onSuccess(myReleaseResponse);
                        } else {
                            // parseMyReleaseResponse reads code with optInt, so a body without
                            // code yields 0 and lands here, passing msg, which is "" if msg is
                            // missing too.
                            callback.onFailure(myReleaseResponse.getMsg());
                        }
                    } catch (IOException | JSONException e) {
                        Log.e(TAG, PARSE_ERROR_PREFIX + e.getMessage(), e);
                        callback.onFailure(PARSE_ERROR_PREFIX + e.getMessage());
                    }
                } else {
                    Log.e(TAG, RESPONSE_ERROR);
                    // A non-2xx or bodiless reply reports FAIL_MESSAGE to the callback even though
                    // RESPONSE_ERROR is what gets logged.
                    callback.onFailure(FAIL_MESSAGE);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The Throwable's message is passed straight through and can be null for
                // exceptions created without one.
                callback.onFailure(t.getMessage());
            }
        });
    }

    /**
     * Null arguments end in a log and a return with no callback. The reply is read inline: only
     * code and msg are looked at, both with opt readers, so a body missing code counts as a
     * failure carrying an empty or server-given msg.
     */
    public static void deleteDiscussion(Context context, String token, Long discussionId, DeleteDiscussionCallback callback) {
        if (context == null || token == null || discussionId == null || callback == null) {
            Log.e(TAG, "deleteDiscussion: Invalid parameters");
            return;
        }

        HttpHomeService service = RetrofitManager.getRetrofit().create(HttpHomeService.class);
        Call<ResponseBody> call = service.deleteDiscussion(token, discussionId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        String responseString = response.body().string();
                        Log.d(TAG, "Delete Discussion Response: " + responseString);

                        // Text that is not a JSON object throws JSONException here and is reported
                        // through the prefixed parse-error message.
                        JSONObject jsonObject = new JSONObject(responseString);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");

                        if (code == SUCCESS_CODE) {
                            // onSuccess takes no arguments, so the caller learns nothing from the
                            // body beyond the code being 200.
                            callback.onSuccess();
                        } else {
                            callback.onFailure(msg);
                        }
                    } catch (IOException | JSONException e) {
                        Log.e(TAG, PARSE_ERROR_PREFIX + e.getMessage(), e);
                        callback.onFailure(PARSE_ERROR_PREFIX + e.getMessage());
                    }
                } else {
                    Log.e(TAG, RESPONSE_ERROR);
                    callback.onFailure(FAIL_MESSAGE);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "Delete discussion network call failed: " + t.getMessage());
                callback.onFailure(t.getMessage());
            }
        });
    }

    /**
     * Lenient envelope for the user's own posts: code and msg use optInt and optString, so their
     * absence never throws, unlike the other envelope parsers. data must still be an object when
     * present and non-null.
     */
    private static MyReleaseResponse parseMyReleaseResponse(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        MyReleaseResponse response = new MyReleaseResponse();

        response.setCode(jsonObject.optInt("code"));
        response.setMsg(jsonObject.optString("msg"));

        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            JSONObject dataObject = jsonObject.getJSONObject("data");
            MyReleaseResponse.MyReleaseData data = new MyReleaseResponse.MyReleaseData();

            data.setHasNext(dataObject.optBoolean("hasNext"));
            // opt returns null only when the key is missing; no isNull check runs first, so a JSON
            // null cursor is stored as org.json's NULL sentinel instead of being left unset as in
            // the other parsers.
            data.setNextCursor(dataObject.opt("nextCursor"));

            if (dataObject.has("list") && !dataObject.isNull("list")) {
                JSONArray listArray = dataObject.getJSONArray("list");
                List<MyReleaseResponse.AppDiscussionRespVO> list = new ArrayList<>();

                for (int i = 0; i < listArray.length(); i++) {
                    JSONObject itemObject = listArray.getJSONObject(i);
                    MyReleaseResponse.AppDiscussionRespVO discussion = parseMyReleaseItem(itemObject);
                    list.add(discussion);
                }

                data.setList(list);
            }

            response.setData(data);
        }

        return response;
    }

    /**
     * Follows the discussion-item layout but adds delFlag. Its userInfo carries phone, an int
     * gender and email instead of userType, sex and ipDetail, and its images carry imageName and
     * an int imageType with no sortOrder.
     */
    private static MyReleaseResponse.AppDiscussionRespVO parseMyReleaseItem(JSONObject itemObject) throws JSONException {
        MyReleaseResponse.AppDiscussionRespVO item = new MyReleaseResponse.AppDiscussionRespVO();

        item.setDiscussionId(safeParseLong(itemObject, "discussionId"));
        item.setAgencyId(safeParseLong(itemObject, "agencyId"));
        item.setAgencyName(itemObject.optString("agencyName", ""));
        item.setUserId(safeParseLong(itemObject, "userId"));
        item.setContent(itemObject.optString("content", ""));
        item.setLikeCount(itemObject.optInt("likeCount", 0));
        item.setCommentCount(itemObject.optInt("commentCount", 0));
        item.setMediaFlag(itemObject.optInt("mediaFlag", 0));
        item.setLikeFlag(itemObject.optBoolean("likeFlag", false));
        item.setDelFlag(itemObject.optInt("delFlag", 0));
        item.setCreateTime(itemObject.optString("createTime", ""));

        if (itemObject.has("userInfo") && !itemObject.isNull("userInfo")) {
            JSONObject userInfoObject = itemObject.getJSONObject("userInfo");
            MyReleaseResponse.UserInfoResp userInfo = new MyReleaseResponse.UserInfoResp();

            userInfo.setUserId(safeParseLong(userInfoObject, "userId"));
            userInfo.setNickName(userInfoObject.optString("nickName", ""));
            userInfo.setAvatar(userInfoObject.optString("avatar", ""));
            userInfo.setPhone(userInfoObject.optString("phone", ""));
            userInfo.setGender(userInfoObject.optInt("gender", 0));
            userInfo.setEmail(userInfoObject.optString("email", ""));

            item.setUserInfo(userInfo);
        }

        // An image entry that is not an object throws here, and the exception propagates through
        // parseMyReleaseResponse to the caller's parse-error path, failing the whole page.
        if (itemObject.has("imageList") && !itemObject.isNull("imageList")) {
            JSONArray imageListArray = itemObject.getJSONArray("imageList");
            List<MyReleaseResponse.AppDiscussionImageResp> imageList = new ArrayList<>();

            for (int j = 0; j < imageListArray.length(); j++) {
                JSONObject imageObject = imageListArray.getJSONObject(j);
                MyReleaseResponse.AppDiscussionImageResp image = new MyReleaseResponse.AppDiscussionImageResp();

                image.setImageUrl(imageObject.optString("imageUrl", ""));
                image.setImageName(imageObject.optString("imageName", ""));
                image.setImageType(imageObject.optInt("imageType", 0));
                image.setImageSize(imageObject.optInt("imageSize", 0));

                imageList.add(image);
            }

            item.setImageList(imageList);
        }

        return item;
    }

}
