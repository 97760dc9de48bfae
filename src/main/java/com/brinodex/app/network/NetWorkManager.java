/*
 * Sends the app's agency, discussion, follow and image requests through Retrofit and passes each
 * result to a listener object, so callers never handle a Retrofit Call. Most requests report to a
 * static listener field filled by a matching setter; these fields are shared by the whole process
 * and are read only when a response arrives, so the most recently set listener gets every later
 * result of that kind. The queryListBy… methods and queryOptionList take their listener as an
 * argument instead. Every request reads the current token from one shared TokenManager and is
 * enqueued asynchronously. Results are mapped the same way throughout: a body code equal to
 * ErrorCode.CODE_SUCCESS goes to onSuccess, while any other code, a non-2xx status, a thrown
 * exception or a transport failure goes to onFail with a string that tells these cases apart.
 */
package com.brinodex.app.network;

import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.brinodex.app.MyApplication;
import com.brinodex.app.bean.DiscussionResponse;
import com.brinodex.app.bean.FollowAgencyResponse;
import com.brinodex.app.bean.FollowConfirmRequest;
import com.brinodex.app.bean.FollowConfirmResponse;
import com.brinodex.app.bean.institution.FeedBackListBean;
import com.brinodex.app.bean.institution.InstitutionBean;
import com.brinodex.app.bean.institution.InstitutionalDetailsBean;
import com.brinodex.app.bean.institution.OptionListBean;
import com.brinodex.app.bean.institution.ScoresListBean;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.interfaces.AddDiscussionInterfaces;
import com.brinodex.app.network.interfaces.DeleteImageInterfaces;
import com.brinodex.app.network.interfaces.FollowAgencyInterfaces;
import com.brinodex.app.network.interfaces.FollowConfirmInterfaces;
import com.brinodex.app.network.interfaces.QueryDiscussionInterfaces;
import com.brinodex.app.network.interfaces.QueryFeedbackInterfaces;
import com.brinodex.app.network.interfaces.QueryInstitutionalDetailsInterfaces;
import com.brinodex.app.network.interfaces.QueryMethodInterfaces;
import com.brinodex.app.network.interfaces.QueryOptionInterfaces;
import com.brinodex.app.network.interfaces.QueryScoresInterfaces;
import com.brinodex.app.network.interfaces.UploadImageInterfaces;
import com.brinodex.app.network.login.RequestBodyBuilder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 网络请求管理类，用于处理机构相关的网络请求
 */
public class NetWorkManager {
    // Token管理实例
    private static TokenManager tokenManager = new TokenManager(MyApplication.getContext());

    // 接口成员变量
    private static QueryFeedbackInterfaces queryFeedbackInterfaces;
    /**
     * Listener for queryMethod. Its callbacks call it without a null check, so it must be set
     * before a queryMethod response arrives.
     */
    private static QueryMethodInterfaces queryMethodInterfaces;
    /**
     * Listener for queryInstitutionalDetails. Unlike most listeners here it may stay null: that
     * callback then logs the status and headers and returns without reporting anything.
     */
    private static QueryInstitutionalDetailsInterfaces queryInstitutionalDetailsInterfaces;
    /**
     * Listener for queryScoresList. It is called unchecked, so it must be set before that response
     * comes back.
     */
    private static QueryScoresInterfaces queryScoresInterfaces;

    /**
     * Filled by setQueryOptionInterfaces, but queryOptionList reports to its own parameter of the
     * same name, which shadows this field inside that method.
     */
    private static QueryOptionInterfaces queryOptionInterfaces;
    /**
     * Listener for queryDiscussionList. Every use is guarded by a null check, so results are
     * dropped silently while it is null.
     */
    private static QueryDiscussionInterfaces queryDiscussionInterfaces;
    /**
     * Listener for addDiscussion. As with the discussion-list listener, every use is null-checked.
     */
    private static AddDiscussionInterfaces addDiscussionInterfaces;
    /**
     * Listener for getFollowAgencyList. It is called unchecked in every branch, including the
     * catch and onFailure.
     */
    private static FollowAgencyInterfaces followAgencyInterfaces;
    /**
     * Shared by followConfirm and followCancel. Both kinds of result reach this one object, so a
     * caller that issues both cannot tell them apart by listener alone.
     */
    private static FollowConfirmInterfaces followConfirmInterfaces;

    /**
     * Listener for uploadDiscussionImage. It also gets failures reported synchronously, before any
     * request is sent, when the image cannot be opened or prepared.
     */
    private static UploadImageInterfaces uploadImageInterfaces;
    /**
     * Listener for deleteDiscussionImage. It is called unchecked in every branch.
     */
    private static DeleteImageInterfaces deleteImageInterfaces;

    /**
     * 设置反馈查询接口
     */
    public static void setQueryFeedbackInterfaces(QueryFeedbackInterfaces queryFeedbackInterfaces) {
        // queryFeedbackList reports to the listener set here.
        NetWorkManager.queryFeedbackInterfaces = queryFeedbackInterfaces;
    }

    /**
     * 设置机构方法查询接口
     */
    public static void setQueryMethodInterfaces(QueryMethodInterfaces queryMethodInterfaces) {
        // The field is read when the response arrives, not when the request is sent. Replacing the
        // listener here therefore also redirects the results of requests already in flight.
        NetWorkManager.queryMethodInterfaces = queryMethodInterfaces;
    }

    /**
     * 设置机构详情查询接口
     */
    public static void setQueryInstitutionalDetailsInterfaces(QueryInstitutionalDetailsInterfaces queryInstitutionalDetailsInterfaces) {
        // Passing null is accepted: the details callback then stops after its first log lines and
        // reports nothing.
        NetWorkManager.queryInstitutionalDetailsInterfaces = queryInstitutionalDetailsInterfaces;
    }

    /**
     * 设置机构评分查询接口
     */
    public static void setQueryScoresInterfaces(QueryScoresInterfaces queryScoresInterfaces) {
        NetWorkManager.queryScoresInterfaces = queryScoresInterfaces;
    }

    /**
     * 设置选项查询接口
     */
    public static void setQueryOptionInterfaces(QueryOptionInterfaces queryOptionInterfaces) {
        // queryOptionList never reads this field. It reports to the listener passed to it.
        NetWorkManager.queryOptionInterfaces = queryOptionInterfaces;
    }

    /**
     * 设置评论查询接口
     */
    public static void setQueryDiscussionInterfaces(QueryDiscussionInterfaces queryDiscussionInterfaces) {
        // Null is tolerated. The discussion list is still requested, but its result is then
        // dropped.
        NetWorkManager.queryDiscussionInterfaces = queryDiscussionInterfaces;
    }

    /**
     * 设置评论添加接口
     */
    public static void setAddDiscussionInterfaces(AddDiscussionInterfaces addDiscussionInterfaces) {
        // Null is tolerated. addDiscussion still sends the post but drops the outcome.
        NetWorkManager.addDiscussionInterfaces = addDiscussionInterfaces;
    }

    /**
     * 设置关注机构接口
     */
    public static void setFollowAgencyInterfaces(FollowAgencyInterfaces followAgencyInterfaces) {
        NetWorkManager.followAgencyInterfaces = followAgencyInterfaces;
    }

    /**
     * 设置关注确认接口
     */
    public static void setFollowConfirmInterfaces(FollowConfirmInterfaces followConfirmInterfaces) {
        // This listener also receives the results of followCancel, because there is no separate
        // cancel listener.
        NetWorkManager.followConfirmInterfaces = followConfirmInterfaces;
    }

    /**
     * 设置上传图片接口
     */
    public static void setUploadImageInterfaces(UploadImageInterfaces uploadImageInterfaces) {
        // Set this before calling uploadDiscussionImage, because that method can report a failure
        // synchronously before it returns.
        NetWorkManager.uploadImageInterfaces = uploadImageInterfaces;
    }

    /**
     * 设置删除图片接口
     */
    public static void setDeleteImageInterfaces(DeleteImageInterfaces deleteImageInterfaces) {
        NetWorkManager.deleteImageInterfaces = deleteImageInterfaces;
    }

    /**
     * 查询机构信息
     */
    public static void queryMethod(String pageSize, String pageNum, String order, String sortField,
                                   String totalStar, String agencyName) {
        // The token is read now, at send time, so a token saved later does not affect this
        // request. A new service proxy is created on every call, and the six strings follow the
        // token in the order given.
        RetrofitManager.getRetrofit().create(HttpBinService.class).queryMethod(tokenManager.getToken(),
                pageSize, pageNum, order, sortField, totalStar, agencyName).enqueue(new Callback<InstitutionBean>() {
            @Override
            public void onResponse(Call<InstitutionBean> call, Response<InstitutionBean> response) {
                try {
                    // isSuccessful is true only for HTTP statuses 200 to 299. Any other status
                    // skips the body entirely and is reported as "isFail".
                    if (response.isSuccessful()) {
                        // A 2xx response with an empty body gives null here. The next call on it
                        // then throws, and the catch reports the message with "101" appended.
                        InstitutionBean bean = response.body();
                        // Logs the whole parsed body at error level on every 2xx response,
                        // whatever its code.
                        Log.e("NetDebug", "onResponse: " + response.body().toString());
                        // Business success is decided by the code inside the body, not by the HTTP
                        // status. A 200 response carrying any other code is still reported as a
                        // failure.
                        if (bean.getCode() == ErrorCode.CODE_SUCCESS.getCode().intValue()) {
                            queryMethodInterfaces.onSuccess(bean);
                        } else {
                            // The failing code is passed as decimal text; for example, a body code
                            // of 403 gives onFail("403").
                            queryMethodInterfaces.onFail(String.valueOf(bean.getCode()));
                        }
                    } else {
                        // "isFail" marks a non-2xx status. It cannot clash with the numeric codes
                        // passed in the branch above.
                        queryMethodInterfaces.onFail("isFail");
                    }
                } catch (Exception e) {
                    // Any exception in this block ends here, including one thrown by the
                    // listener's own onSuccess. The message gets "101" appended: a message "x"
                    // becomes "x101", and a null message becomes "null101".
                    queryMethodInterfaces.onFail(e.getMessage() + "101");
                }
            }

            @Override
            public void onFailure(Call<InstitutionBean> call, Throwable throwable) {
                // Reached when no usable response exists, for example no connection, a timeout, or
                // a body the converter could not parse. The throwable's message is passed as is
                // and can be null.
                queryMethodInterfaces.onFail(throwable.getMessage());
            }
        });
    }

    /**
     * 查询机构详情
     */
    public static void queryInstitutionalDetails(String agencyId) {
        // Same send path as queryMethod, with agencyId as the only argument after the token.
        RetrofitManager.getRetrofit().create(HttpBinService.class).queryInstitutionalDetails(tokenManager.getToken(),
                agencyId).enqueue(new Callback<InstitutionalDetailsBean>() {
            @Override
            public void onResponse(Call<InstitutionalDetailsBean> call, Response<InstitutionalDetailsBean> response) {
                try {
                    Log.e("NetDebug", "queryInstitutionalDetails 开始处理响应");
                    Log.e("NetDebug", "queryInstitutionalDetails HTTP状态码: " + response.code());
                    Log.e("NetDebug", "queryInstitutionalDetails 响应头: " + response.headers().toString());

                    // Checked after the status and header logs, so those are written even when no
                    // one listens. With a null listener the result is never reported.
                    if (queryInstitutionalDetailsInterfaces == null) {
                        return;
                    }

                    if (response.isSuccessful()) {
                        // A null body still passes the JSON logging below, because Gson writes it
                        // as "null". It then throws at the code log and reaches the outer catch.
                        InstitutionalDetailsBean bean = response.body();

                        // 格式化输出完整的JSON响应
                        try {
                            // The parsed body is serialised back to JSON only for the log. A
                            // failure here is logged and does not stop the result from being
                            // reported.
                            Gson gson = new Gson();
                            String jsonResponse = gson.toJson(bean);
                            Log.e("NetDebug", "queryInstitutionalDetails JSON响应: " + jsonResponse);
                        } catch (Exception e) {
                            Log.e("NetDebug", "queryInstitutionalDetails JSON转换失败: " + e.getMessage());
                        }

                        Log.e("NetDebug", "queryInstitutionalDetails 响应码: " + bean.getCode());
                        Log.e("NetDebug", "queryInstitutionalDetails 响应消息: " + bean.getMsg());

                        // The data part is logged on its own only when present, so a body without
                        // data still goes on to the code check.
                        if (bean.getData() != null) {
                            try {
                                Gson gson = new Gson();
                                String jsonData = gson.toJson(bean.getData());
                                Log.e("NetDebug", "queryInstitutionalDetails 数据JSON: " + jsonData);
                            } catch (Exception e) {
                                Log.e("NetDebug", "queryInstitutionalDetails 数据JSON转换失败: " + e.getMessage());
                            }
                        }

                        // Same int comparison of the body code as in queryMethod. Only the
                        // listener call differs, being preceded by a log line.
                        if (bean.getCode() == ErrorCode.CODE_SUCCESS.getCode().intValue()) {
                            Log.e("NetDebug", "queryInstitutionalDetails 请求成功，调用成功回调");
                            queryInstitutionalDetailsInterfaces.onSuccess(bean);
                        } else {
                            Log.e("NetDebug", "queryInstitutionalDetails 请求失败，错误码: " + bean.getCode());
                            queryInstitutionalDetailsInterfaces.onFail(String.valueOf(bean.getCode()));
                        }
                    } else {
                        Log.e("NetDebug", "queryInstitutionalDetails HTTP响应失败，状态码: " + response.code());

                        // 尝试获取错误响应内容
                        try {
                            // The error body is read only for logging. string() consumes it, so
                            // its content cannot be read again from this Response.
                            ResponseBody errorBody = response.errorBody();
                            if (errorBody != null) {
                                String errorJson = errorBody.string();
                                Log.e("NetDebug", "queryInstitutionalDetails 错误JSON响应: " + errorJson);
                            }
                        } catch (Exception e) {
                            Log.e("NetDebug", "queryInstitutionalDetails 获取错误响应失败: " + e.getMessage());
                        }

                        // The listener is told "isFail" after logging, whatever the error body
                        // held.
                        queryInstitutionalDetailsInterfaces.onFail("isFail");
                    }
                } catch (Exception e) {
                    Log.e("NetDebug", "queryInstitutionalDetails 异常: " + e.getMessage());
                    e.printStackTrace();
                    // An exception thrown by the logging lines before the early return reaches
                    // here while the listener may still be null, so it is checked again.
                    if (queryInstitutionalDetailsInterfaces != null) {
                        queryInstitutionalDetailsInterfaces.onFail(e.getMessage() + "101");
                    }
                }
            }

            @Override
            public void onFailure(Call<InstitutionalDetailsBean> call, Throwable throwable) {
                Log.e("NetDebug", "queryInstitutionalDetails onFailure: " + throwable.getMessage());
                // A transport failure with no listener set is only logged.
                if (queryInstitutionalDetailsInterfaces != null) {
                    queryInstitutionalDetailsInterfaces.onFail(throwable.getMessage());
                }
            }
        });
    }

    /**
     * 查询机构评分列表
     */
    public static void queryScoresList(String agencyId) {
        // Same contract as queryMethod: the token, then agencyId, then the four-way mapping of
        // code, status, exception and transport failure.
        RetrofitManager.getRetrofit().create(HttpBinService.class).queryScoresList(tokenManager.getToken(),
                agencyId).enqueue(new Callback<ScoresListBean>() {
            @Override
            public void onResponse(Call<ScoresListBean> call, Response<ScoresListBean> response) {
                try {
                    if (response.isSuccessful()) {
                        ScoresListBean bean = response.body();
                        if (bean.getCode() == ErrorCode.CODE_SUCCESS.getCode().intValue()) {
                            // Called without a null check, so setQueryScoresInterfaces must have
                            // run before this response arrives.
                            queryScoresInterfaces.onSuccess(bean);
                        } else {
                            queryScoresInterfaces.onFail(String.valueOf(bean.getCode()));
                        }
                    } else {
                        queryScoresInterfaces.onFail("isFail");
                    }
                } catch (Exception e) {
                    queryScoresInterfaces.onFail(e.getMessage() + "101");
                }
            }

            @Override
            public void onFailure(Call<ScoresListBean> call, Throwable throwable) {
                queryScoresInterfaces.onFail(throwable.getMessage());
            }
        });
    }

    /**
     * 查询反馈列表
     */
    public static void queryFeedbackList(String agencyId) {
        // Same result contract as queryMethod. The feedback listener is the one stored by
        // setQueryFeedbackInterfaces.
        RetrofitManager.getRetrofit().create(HttpBinService.class).queryFeedbackList(tokenManager.getToken(),
                agencyId).enqueue(new Callback<FeedBackListBean>() {
            @Override
            public void onResponse(Call<FeedBackListBean> call, Response<FeedBackListBean> response) {
                try {
                    if (response.isSuccessful()) {
                        FeedBackListBean bean = response.body();
                        if (bean.getCode() == ErrorCode.CODE_SUCCESS.getCode().intValue()) {
                            // Called unchecked like the scores listener. The bean is passed
                            // exactly as the converter produced it.
                            queryFeedbackInterfaces.onSuccess(bean);
                        } else {
                            queryFeedbackInterfaces.onFail(String.valueOf(bean.getCode()));
                        }
                    } else {
                        queryFeedbackInterfaces.onFail("isFail");
                    }
                } catch (Exception e) {
                    queryFeedbackInterfaces.onFail(e.getMessage() + "101");
                }
            }

            @Override
            public void onFailure(Call<FeedBackListBean> call, Throwable throwable) {
                queryFeedbackInterfaces.onFail(throwable.getMessage());
            }
        });
    }

    /**
     * 查询选项列表
     */
    public static void queryOptionList(String key, QueryOptionInterfaces queryOptionInterfaces) {
        // The result goes to the parameter, not to the static field of the same name. The argument
        // must not be null, since every branch, including the catch, calls it.
        RetrofitManager.getRetrofit().create(HttpBinService.class).queryOptionList(tokenManager.getToken(),
                key).enqueue(new Callback<OptionListBean>() {
            @Override
            public void onResponse(Call<OptionListBean> call, Response<OptionListBean> response) {
                try {
                    if (response.isSuccessful()) {
                        OptionListBean bean = response.body();
                        if (bean.getCode() == ErrorCode.CODE_SUCCESS.getCode().intValue()) {
                            queryOptionInterfaces.onSuccess(bean);
                        } else {
                            queryOptionInterfaces.onFail(String.valueOf(bean.getCode()));
                        }
                    } else {
                        queryOptionInterfaces.onFail("isFail");
                    }
                } catch (Exception e) {
                    queryOptionInterfaces.onFail(e.getMessage() + "101");
                }
            }

            @Override
            public void onFailure(Call<OptionListBean> call, Throwable throwable) {
                queryOptionInterfaces.onFail(throwable.getMessage());
            }
        });
    }


    /**
     * Sends migrantTypeId after the token and reports to the listener passed in, which the
     * callback captures. Concurrent callers therefore each get their own result. The literals 1 +
     * "" and 1000 + "" are the strings "1" and "1000", sent as the two arguments between the token
     * and the id.
     */
    public static void queryListByMigrantTypeId(String migrantTypeId, QueryMethodInterfaces queryMethodInterface) {
        RetrofitManager.getRetrofit().create(HttpBinService.class).queryListByMigrantTypeId(tokenManager.getToken(), 1 + "",
                1000 + "", migrantTypeId).enqueue(new Callback<InstitutionBean>() {
            @Override
            public void onResponse(Call<InstitutionBean> call, Response<InstitutionBean> response) {
                try {
                    if (response.isSuccessful()) {
                        InstitutionBean bean = response.body();
                        if (bean.getCode() == ErrorCode.CODE_SUCCESS.getCode().intValue()) {
                            // onSuccess gets the same InstitutionBean type as queryMethod, so one
                            // listener implementation can serve both.
                            queryMethodInterface.onSuccess(bean);
                        } else {
                            queryMethodInterface.onFail(String.valueOf(bean.getCode()));
                        }
                    } else {
                        queryMethodInterface.onFail("isFail");
                    }
                } catch (Exception e) {
                    // As elsewhere, an exception message "x" is reported as "x101".
                    queryMethodInterface.onFail(e.getMessage() + "101");
                }
            }

            @Override
            public void onFailure(Call<InstitutionBean> call, Throwable throwable) {
                queryMethodInterface.onFail(throwable.getMessage());
            }
        });
    }

    /**
     * The listener is captured by this request's callback, so it stays bound to this request even
     * if the caller starts another one with a different listener.
     */
    public static void queryListByCrossProjectId(String crossProjectId, QueryMethodInterfaces queryMethodInterface) {
        // Same fixed arguments and per-call listener as queryListByMigrantTypeId; only the
        // service method differs.
        RetrofitManager.getRetrofit().create(HttpBinService.class).queryListByCrossProjectId(tokenManager.getToken(), 1 + "",
                1000 + "", crossProjectId).enqueue(new Callback<InstitutionBean>() {
            @Override
            public void onResponse(Call<InstitutionBean> call, Response<InstitutionBean> response) {
                try {
                    if (response.isSuccessful()) {
                        InstitutionBean bean = response.body();
                        if (bean.getCode() == ErrorCode.CODE_SUCCESS.getCode().intValue()) {
                            queryMethodInterface.onSuccess(bean);
                        } else {
                            queryMethodInterface.onFail(String.valueOf(bean.getCode()));
                        }
                    } else {
                        queryMethodInterface.onFail("isFail");
                    }
                } catch (Exception e) {
                    queryMethodInterface.onFail(e.getMessage() + "101");
                }
            }

            @Override
            public void onFailure(Call<InstitutionBean> call, Throwable throwable) {
                queryMethodInterface.onFail(throwable.getMessage());
            }
        });
    }

    /**
     * countryId is sent unchanged as the last argument. No check for null or empty is done here.
     */
    public static void queryListByCountryId(String countryId, QueryMethodInterfaces queryMethodInterface) {
        // Same fixed arguments and per-call listener as queryListByMigrantTypeId; only the
        // service method differs.
        RetrofitManager.getRetrofit().create(HttpBinService.class).queryListByCountryId(tokenManager.getToken(), 1 + "",
                1000 + "", countryId).enqueue(new Callback<InstitutionBean>() {
            @Override
            public void onResponse(Call<InstitutionBean> call, Response<InstitutionBean> response) {
                try {
                    if (response.isSuccessful()) {
                        InstitutionBean bean = response.body();
                        if (bean.getCode() == ErrorCode.CODE_SUCCESS.getCode().intValue()) {
                            queryMethodInterface.onSuccess(bean);
                        } else {
                            queryMethodInterface.onFail(String.valueOf(bean.getCode()));
                        }
                    } else {
                        queryMethodInterface.onFail("isFail");
                    }
                } catch (Exception e) {
                    queryMethodInterface.onFail(e.getMessage() + "101");
                }
            }

            @Override
            public void onFailure(Call<InstitutionBean> call, Throwable throwable) {
                queryMethodInterface.onFail(throwable.getMessage());
            }
        });
    }


    /**
     * Same shape as the other list lookups: the fixed "1" and "1000", then address sent unchanged,
     * with the result going to the listener argument.
     */
    public static void queryListByCountryList(String address, QueryMethodInterfaces queryMethodInterfacesCountry) {
        RetrofitManager.getRetrofit().create(HttpBinService.class).queryListByCountryList(tokenManager.getToken(), 1 + "",
                1000 + "", address).enqueue(new Callback<InstitutionBean>() {
            @Override
            public void onResponse(Call<InstitutionBean> call, Response<InstitutionBean> response) {
                try {
                    if (response.isSuccessful()) {
                        InstitutionBean bean = response.body();
                        if (bean.getCode() == ErrorCode.CODE_SUCCESS.getCode().intValue()) {
                            queryMethodInterfacesCountry.onSuccess(bean);
                        } else {
                            queryMethodInterfacesCountry.onFail(String.valueOf(bean.getCode()));
                        }
                    } else {
                        queryMethodInterfacesCountry.onFail("isFail");
                    }
                } catch (Exception e) {
                    queryMethodInterfacesCountry.onFail(e.getMessage() + "101");
                }
            }

            @Override
            public void onFailure(Call<InstitutionBean> call, Throwable throwable) {
                queryMethodInterfacesCountry.onFail(throwable.getMessage());
            }
        });
    }

    /**
     * Same as queryListByCountryList except for the service method. address is passed through
     * without any change.
     */
    public static void queryListByCityList(String address, QueryMethodInterfaces queryMethodInterfaceCity) {
        RetrofitManager.getRetrofit().create(HttpBinService.class).queryListByCityList(tokenManager.getToken(), 1 + "",
                1000 + "", address).enqueue(new Callback<InstitutionBean>() {
            @Override
            public void onResponse(Call<InstitutionBean> call, Response<InstitutionBean> response) {
                try {
                    if (response.isSuccessful()) {
                        InstitutionBean bean = response.body();
                        if (bean.getCode() == ErrorCode.CODE_SUCCESS.getCode().intValue()) {
                            queryMethodInterfaceCity.onSuccess(bean);
                        } else {
                            queryMethodInterfaceCity.onFail(String.valueOf(bean.getCode()));
                        }
                    } else {
                        queryMethodInterfaceCity.onFail("isFail");
                    }
                } catch (Exception e) {
                    queryMethodInterfaceCity.onFail(e.getMessage() + "101");
                }
            }

            @Override
            public void onFailure(Call<InstitutionBean> call, Throwable throwable) {
                queryMethodInterfaceCity.onFail(throwable.getMessage());
            }
        });
    }


    /**
     * 获取评论列表
     * @param pageSize 每页数量
     * @param cursor 游标
     * @param agencyId 机构ID
     */
    public static void queryDiscussionList(String pageSize, String cursor, String agencyId) {
        // pageSize and cursor are sent as strings exactly as given. No parsing or range check
        // happens here.
        RetrofitManager.getRetrofit().create(HttpBinService.class).queryDiscussionList(tokenManager.getToken(),
                pageSize, cursor, agencyId).enqueue(new Callback<DiscussionResponse>() {
            @Override
            public void onResponse(Call<DiscussionResponse> call, Response<DiscussionResponse> response) {
                try {
                    if (response.isSuccessful()) {
                        // A null body throws at the code check and is reported through the catch,
                        // if a listener is set.
                        DiscussionResponse bean = response.body();
                        if (bean.getCode() == ErrorCode.CODE_SUCCESS.getCode().intValue()) {
                            // With no listener set, a success is dropped silently even though the
                            // request was made.
                            if (queryDiscussionInterfaces != null) {
                                queryDiscussionInterfaces.onSuccess(bean);
                            }
                        } else {
                            if (queryDiscussionInterfaces != null) {
                                queryDiscussionInterfaces.onFail(String.valueOf(bean.getCode()));
                            }
                        }
                    } else {
                        if (queryDiscussionInterfaces != null) {
                            queryDiscussionInterfaces.onFail("isFail");
                        }
                    }
                } catch (Exception e) {
                    // Null-checked even in the catch, so an exception never escapes while the
                    // listener is unset.
                    if (queryDiscussionInterfaces != null) {
                        queryDiscussionInterfaces.onFail(e.getMessage() + "101");
                    }
                }
            }

            @Override
            public void onFailure(Call<DiscussionResponse> call, Throwable throwable) {
                // A transport failure with no listener is dropped without logging.
                if (queryDiscussionInterfaces != null) {
                    queryDiscussionInterfaces.onFail(throwable.getMessage());
                }
            }
        });
    }

    /**
     * 添加评论
     * @param agencyId 机构ID
     * @param content 评论内容
     * @param images 图片列表
     */
    public static void addDiscussion(String agencyId, String content, List<String> images) {
        // Logs the arguments before sending. The image list prints through List.toString, for
        // example [a, b], and a null list prints as null.
        Log.e("NetDebug", "addDiscussion: " + agencyId + " " + content + " " + images);
        // A fresh service proxy is created per call, as in the other methods.
        HttpBinService service = RetrofitManager.getRetrofit().create(HttpBinService.class);
        
        // 使用RequestBodyBuilder构建请求体
        RequestBody requestBody = RequestBodyBuilder.addDiscussion(agencyId, content, images);
        
        // 直接使用RequestBody调用接口
        service.addDiscussion(tokenManager.getToken(), requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            // string() reads and consumes the whole body, so it is called once and
                            // the text is reused below.
                            String responseString = responseBody.string();
                            Log.e("NetDebug", "addDiscussion response: " + responseString);
                            
                            // 简单解析JSON获取code和msg
                            org.json.JSONObject jsonResponse = new org.json.JSONObject(responseString);
                            // optString turns a numeric code into text, so the comparison below is
                            // between strings; for example, {"code":7} yields "7". A missing code
                            // yields "" and counts as a failure.
                            String code = jsonResponse.optString("code", "");
                            // The fallback message is used only when the key is absent. A present
                            // but empty msg is passed through as "".
                            String msg = jsonResponse.optString("msg", "发布成功");
                            
                            // Compares text forms, unlike the typed beans, which compare ints. The
                            // CODE_SUCCESS code is turned into text with toString for this.
                            if (ErrorCode.CODE_SUCCESS.getCode().toString().equals(code)) {
                                if (addDiscussionInterfaces != null) {
                                    addDiscussionInterfaces.onSuccess(msg);
                                }
                            } else {
                                if (addDiscussionInterfaces != null) {
                                    // On failure the listener receives the code text, which may be
                                    // empty. msg is not passed.
                                    addDiscussionInterfaces.onFail(code);
                                }
                            }
                        } else {
                            if (addDiscussionInterfaces != null) {
                                // A 2xx response with no body is reported the same way as a
                                // non-2xx status.
                                addDiscussionInterfaces.onFail("isFail");
                            }
                        }
                    } else {
                        if (addDiscussionInterfaces != null) {
                            addDiscussionInterfaces.onFail("isFail");
                        }
                    }
                } catch (Exception e) {
                    if (addDiscussionInterfaces != null) {
                        addDiscussionInterfaces.onFail(e.getMessage() + "101");
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                if (addDiscussionInterfaces != null) {
                    addDiscussionInterfaces.onFail(throwable.getMessage());
                }
            }
        });
        
    }


    /**
     * 获取关注机构列表
     *
     * @param pageSize 每页数量
     * @param cursor   游标
     */
    public static void getFollowAgencyList(String pageSize, String cursor) {
        // Same per-call proxy creation. The listener used is the static followAgencyInterfaces
        // field.
        HttpBinService service = RetrofitManager.getRetrofit().create(HttpBinService.class);

        // pageSize and cursor are passed through unchanged; either may be null if the caller
        // allows it.
        service.getFollowAgencyList(tokenManager.getToken(), pageSize, cursor)
                .enqueue(new Callback<FollowAgencyResponse>() {
                    @Override
                    public void onResponse(Call<FollowAgencyResponse> call, Response<FollowAgencyResponse> response) {
                        try {
                            Log.e("NetDebug", "getFollowAgencyList 开始处理响应");
                            Log.e("NetDebug", "getFollowAgencyList HTTP状态码: " + response.code());
                            Log.e("NetDebug", "getFollowAgencyList 响应头: " + response.headers().toString());

                            if (response.isSuccessful()) {
                                FollowAgencyResponse followAgencyResponse = response.body();

                                // A 2xx response with a null body throws here. The catch then
                                // reports it, and it does so without a null check on the listener.
                                Log.e("NetDebug", "getFollowAgencyList 响应体: " + followAgencyResponse.toString());
                                Log.e("NetDebug", "getFollowAgencyList 响应码: " + followAgencyResponse.getCode());
                                Log.e("NetDebug", "getFollowAgencyList 响应消息: " + followAgencyResponse.getMsg());

                                // Data is logged only when present. A null data with a success
                                // code still reaches onSuccess.
                                if (followAgencyResponse.getData() != null) {
                                    Log.e("NetDebug", "getFollowAgencyList 数据内容: " + followAgencyResponse.getData().toString());
                                }

                                // Objects.equals compares the two codes as objects, so a null body
                                // code counts as a failure instead of throwing.
                                if (Objects.equals(followAgencyResponse.getCode(), ErrorCode.CODE_SUCCESS.getCode())) {
                                    Log.e("NetDebug", "getFollowAgencyList 请求成功，调用成功回调");
                                    followAgencyInterfaces.onSuccess(followAgencyResponse);
                                } else {
                                    Log.e("NetDebug", "getFollowAgencyList 请求失败，错误码: " + followAgencyResponse.getCode());
                                    // String.valueOf turns a null code into the text "null" for
                                    // the listener.
                                    followAgencyInterfaces.onFail(String.valueOf(followAgencyResponse.getCode()));
                                }
                            } else {
                                Log.e("NetDebug", "getFollowAgencyList HTTP响应失败，状态码: " + response.code());
                                // Only the ResponseBody object's toString is logged here. Its
                                // content is not read.
                                Log.e("NetDebug", "getFollowAgencyList 错误响应体: " + response.errorBody());
                                followAgencyInterfaces.onFail("isFail");
                            }
                        } catch (Exception e) {
                            Log.e("NetDebug", "getFollowAgencyList  : " + e.getMessage());
                            e.printStackTrace();
                            // Exception messages get "101" appended, as in the other methods.
                            followAgencyInterfaces.onFail(e.getMessage() + "101");
                        }
                    }

                    @Override
                    public void onFailure(Call<FollowAgencyResponse> call, Throwable t) {
                        Log.e("NetDebug", "getFollowAgencyList onFailure: " + t.getMessage());
                        followAgencyInterfaces.onFail(t.getMessage());
                    }
                });
    }

    /**
     * 关注确认
     *
     * @param agencyId 机构ID
     */
    public static void followConfirm(String agencyId) {
        HttpBinService service = RetrofitManager.getRetrofit().create(HttpBinService.class);

        // The agency id is wrapped in a FollowConfirmRequest and sent after the token. How it is
        // serialised depends on the converter Retrofit was built with.
        FollowConfirmRequest request = new FollowConfirmRequest(agencyId);
        service.followConfirm(tokenManager.getToken(), request)
                .enqueue(new Callback<FollowConfirmResponse>() {
                    @Override
                    public void onResponse(Call<FollowConfirmResponse> call, Response<FollowConfirmResponse> response) {
                        try {
                            Log.e("NetDebug", "followConfirm 开始处理响应");
                            Log.e("NetDebug", "followConfirm HTTP状态码: " + response.code());

                            if (response.isSuccessful()) {
                                FollowConfirmResponse followConfirmResponse = response.body();

                                Log.e("NetDebug", "followConfirm 响应体: " + followConfirmResponse.toString());
                                Log.e("NetDebug", "followConfirm 响应码: " + followConfirmResponse.getCode());
                                Log.e("NetDebug", "followConfirm 响应消息: " + followConfirmResponse.getMsg());
                                Log.e("NetDebug", "followConfirm 响应数据: " + followConfirmResponse.getData());

                                // Same object-equality check as the follow list, so a null code is
                                // a failure.
                                if (Objects.equals(followConfirmResponse.getCode(), ErrorCode.CODE_SUCCESS.getCode())) {
                                    Log.e("NetDebug", "followConfirm 请求成功，调用成功回调");
                                    // The whole response object is handed over, not just its data.
                                    followConfirmInterfaces.onSuccess(followConfirmResponse);
                                } else {
                                    Log.e("NetDebug", "followConfirm 请求失败，错误码: " + followConfirmResponse.getCode());
                                    followConfirmInterfaces.onFail(String.valueOf(followConfirmResponse.getCode()));
                                }
                            } else {
                                Log.e("NetDebug", "followConfirm HTTP响应失败，状态码: " + response.code());
                                Log.e("NetDebug", "followConfirm 错误响应体: " + response.errorBody());
                                followConfirmInterfaces.onFail("isFail");
                            }
                        } catch (Exception e) {
                            Log.e("NetDebug", "followConfirm 异常: " + e.getMessage());
                            e.printStackTrace();
                            followConfirmInterfaces.onFail(e.getMessage() + "101");
                        }
                    }

                    @Override
                    public void onFailure(Call<FollowConfirmResponse> call, Throwable t) {
                        Log.e("NetDebug", "followConfirm onFailure: " + t.getMessage());
                        followConfirmInterfaces.onFail(t.getMessage());
                    }
                });
    }

    /**
     * 取消关注
     *
     * @param agencyId 机构ID
     */
    public static void followCancel(String agencyId) {
        HttpBinService service = RetrofitManager.getRetrofit().create(HttpBinService.class);

        // Same request type as followConfirm. Only the service method differs.
        FollowConfirmRequest request = new FollowConfirmRequest(agencyId);
        service.followCancel(tokenManager.getToken(), request)
                .enqueue(new Callback<FollowConfirmResponse>() {
                    @Override
                    public void onResponse(Call<FollowConfirmResponse> call, Response<FollowConfirmResponse> response) {
                        try {
                            Log.e("NetDebug", "followCancel 开始处理响应");
                            Log.e("NetDebug", "followCancel HTTP状态码: " + response.code());

                            if (response.isSuccessful()) {
                                FollowConfirmResponse followCancelResponse = response.body();

                                Log.e("NetDebug", "followCancel 响应体: " + followCancelResponse.toString());
                                Log.e("NetDebug", "followCancel 响应码: " + followCancelResponse.getCode());
                                Log.e("NetDebug", "followCancel 响应消息: " + followCancelResponse.getMsg());
                                Log.e("NetDebug", "followCancel 响应数据: " + followCancelResponse.getData());

                                if (Objects.equals(followCancelResponse.getCode(), ErrorCode.CODE_SUCCESS.getCode())) {
                                    Log.e("NetDebug", "followCancel 请求成功，调用成功回调");
                                    // Cancel results go to the confirm listener set by
                                    // setFollowConfirmInterfaces, and a listener must be set,
                                    // since every branch calls it unchecked.
                                    followConfirmInterfaces.onSuccess(followCancelResponse);
                                } else {
                                    Log.e("NetDebug", "followCancel 请求失败，错误码: " + followCancelResponse.getCode());
                                    followConfirmInterfaces.onFail(String.valueOf(followCancelResponse.getCode()));
                                }
                            } else {
                                Log.e("NetDebug", "followCancel HTTP响应失败，状态码: " + response.code());
                                Log.e("NetDebug", "followCancel 错误响应体: " + response.errorBody());
                                followConfirmInterfaces.onFail("isFail");
                            }
                        } catch (Exception e) {
                            Log.e("NetDebug", "followCancel 异常: " + e.getMessage());
                            e.printStackTrace();
                            followConfirmInterfaces.onFail(e.getMessage() + "101");
                        }
                    }

                    @Override
                    public void onFailure(Call<FollowConfirmResponse> call, Throwable t) {
                        Log.e("NetDebug", "followCancel onFailure: " + t.getMessage());
                        followConfirmInterfaces.onFail(t.getMessage());
                    }
                });
    }

    /**
     * 上传评论图片
     * 
     * @param imageUri 图片Uri
     */
    public static void uploadDiscussionImage(Uri imageUri) {
        HttpBinService service = RetrofitManager.getRetrofit().create(HttpBinService.class);
        // Declared outside the try so it can be used after preparation. Every path out of the try
        // either assigns it or returns.
        Call<ResponseBody> call;
        
        try {
            // 从URI获取文件名
            String fileName = getFileNameFromUri(imageUri);
            if (fileName == null) {
                fileName = "image.jpg";
            }
            
            // 读取文件内容
            InputStream inputStream = MyApplication.getContext().getContentResolver().openInputStream(imageUri);
            if (inputStream == null) {
                // This and the other preparation failures are reported synchronously on the
                // calling thread, before the method returns. Network results arrive later through
                // the callback.
                uploadImageInterfaces.onFail("无法读取文件");
                return;
            }
            byte[] fileBytes;
            try {
                // The whole image is held in memory as one array, and its size is not limited
                // here.
                fileBytes = readInputStreamToByteArray(inputStream);
            } finally {
                // The stream is closed here, after the read loop, also when the read fails.
                inputStream.close();
            }
            
            // 创建请求体
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), fileBytes);
            
            // 创建MultipartBody.Part
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("files", fileName, requestBody);
            
            call = service.uploadDiscussionImage(
                    tokenManager.getToken(), filePart);
        } catch (Exception e) {
            Log.e("NetDebug", "uploadDiscussionImage prepare error: " + e.getMessage());
            // Preparation errors are reported with a fixed prefix before the exception message.
            // This differs from the "101" suffix that response-side exceptions get.
            uploadImageInterfaces.onFail("文件处理失败: " + e.getMessage());
            return;
        }
            
        // Any non-null call is enqueued below, and its result goes to the static upload listener.
        if (call == null) {
            uploadImageInterfaces.onFail("创建请求失败");
            return;
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            String responseString = responseBody.string();
                            Log.e("NetDebug", "uploadDiscussionImage response: " + responseString);
                            
                            // The body must be a JSON object. Anything else throws and is reported
                            // with "101" appended.
                            org.json.JSONObject jsonResponse = new org.json.JSONObject(responseString);
                            String code = jsonResponse.optString("code", "");
                            String msg = jsonResponse.optString("msg", "");
                            
                            if (ErrorCode.CODE_SUCCESS.getCode().toString().equals(code)) {
                                // 根据服务器返回：data是数组，取第一个元素的imageUrl
                                org.json.JSONArray dataArray = jsonResponse.optJSONArray("data");
                                String imageUrl = "";
                                // A missing or empty data array still counts as success and
                                // reports "" as the URL. Callers need to handle an empty string.
                                if (dataArray != null && dataArray.length() > 0) {
                                    org.json.JSONObject firstImage = dataArray.getJSONObject(0);
                                    imageUrl = firstImage.optString("imageUrl", "");
                                }
                                uploadImageInterfaces.onSuccess(imageUrl);
                            } else {
                                // The code text, possibly "", is passed on failure.
                                uploadImageInterfaces.onFail(code);
                            }
                        } else {
                            uploadImageInterfaces.onFail("isFail");
                        }
                    } else {
                        uploadImageInterfaces.onFail("isFail");
                    }
                } catch (Exception e) {
                    // Covers a consumed or unreadable body and JSON errors, including
                    // getJSONObject failing when the first element is not an object.
                    uploadImageInterfaces.onFail(e.getMessage() + "101");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                uploadImageInterfaces.onFail(throwable.getMessage());
                Log.e("NetDebug", "uploadDiscussionImage onFailure: " + throwable.getMessage());
            }
        });
    }

    /**
     * 删除评论图片
     * 
     * @param imageUrl 图片URL
     */
    public static void deleteDiscussionImage(String imageUrl) {
        // imageUrl is sent unchanged after the token, and the raw response is parsed by hand as in
        // addDiscussion.
        RetrofitManager.getRetrofit().create(HttpBinService.class).deleteDiscussionImage(
                tokenManager.getToken(), imageUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            String responseString = responseBody.string();
                            Log.e("NetDebug", "deleteDiscussionImage response: " + responseString);
                            
                            org.json.JSONObject jsonResponse = new org.json.JSONObject(responseString);
                            String code = jsonResponse.optString("code", "");
                            // On success the listener receives the server's msg, or the fallback
                            // text when the key is absent.
                            String msg = jsonResponse.optString("msg", "删除成功");
                            
                            // Same string comparison of code text as the upload and add methods.
                            if (ErrorCode.CODE_SUCCESS.getCode().toString().equals(code)) {
                                deleteImageInterfaces.onSuccess(msg);
                            } else {
                                deleteImageInterfaces.onFail(code);
                            }
                        } else {
                            deleteImageInterfaces.onFail("isFail");
                        }
                    } else {
                        deleteImageInterfaces.onFail("isFail");
                    }
                } catch (Exception e) {
                    // Exceptions are reported as their message plus "101", like the other methods.
                    deleteImageInterfaces.onFail(e.getMessage() + "101");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                deleteImageInterfaces.onFail(throwable.getMessage());
                Log.e("NetDebug", "deleteDiscussionImage onFailure: " + throwable.getMessage());
            }
        });
    }

    /**
     * 从Uri获取文件名
     */
    private static String getFileNameFromUri(Uri uri) {
        // A null Uri returns null, so the caller falls back to "image.jpg".
        if (uri == null) {
            return null;
        }
        try {
            // Null projection, selection and sort order request all columns and rows. Only the
            // first row is read.
            android.database.Cursor cursor = MyApplication.getContext()
                    .getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    // An empty cursor returns null without trying the path.
                    if (cursor.moveToFirst()) {
                        // The MediaStore display-name constant is used for every provider.
                        // getColumnIndex returns -1 when the column is absent, which leads to the
                        // path fallback.
                        int nameIndex = cursor.getColumnIndex(android.provider.MediaStore.Images.Media.DISPLAY_NAME);
                        if (nameIndex >= 0) {
                            return cursor.getString(nameIndex);
                        } else {
                            // 如果找不到，尝试从路径获取文件名
                            String path = uri.getPath();
                            if (path != null) {
                                int lastSlash = path.lastIndexOf('/');
                                // Rejects a path ending in "/", so an empty name is never
                                // returned. For "/a/" the slash is the last character and null is
                                // returned.
                                if (lastSlash >= 0 && lastSlash < path.length() - 1) {
                                    return path.substring(lastSlash + 1);
                                }
                            }
                        }
                    }
                } finally {
                    // Closed in finally, so the cursor is released on every early return from
                    // inside the try.
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // Query failures, such as a provider refusing access, are logged and turned into null
            // rather than passed on.
            Log.e("NetDebug", "getFileNameFromUri error: " + e.getMessage());
        }
        return null;
    }

    /**
     * 读取InputStream为byte数组
     */
    private static byte[] readInputStreamToByteArray(InputStream inputStream) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Reads in chunks of up to 4096 bytes. A single read may return fewer, which the loop
        // handles.
        byte[] buffer = new byte[4096];
        int bytesRead;
        // read returns -1 only at end of stream. For example, reads of 4096, 4096 and 1808 bytes
        // collect 10000 bytes in three writes.
        while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
            // Only bytesRead bytes are copied, so leftover data from an earlier, longer read in
            // the buffer is never included.
            outputStream.write(buffer, 0, bytesRead);
        }
        outputStream.flush();
        // The array is sized exactly to the bytes written. An empty stream gives a zero-length
        // array, which is still uploaded.
        return outputStream.toByteArray();
    }
}
