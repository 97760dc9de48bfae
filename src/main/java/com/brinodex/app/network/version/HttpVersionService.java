package com.brinodex.app.network.version;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 版本相关 API 服务
 */
public interface HttpVersionService {

    /**
     * 获取最新版本信息
     *
     * @param platform 平台类型
     * @return 版本信息响应
     */
    @GET("app/version/latest")
    Call<ResponseBody> checkLatestVersion(@Query("platform") String platform);
}
