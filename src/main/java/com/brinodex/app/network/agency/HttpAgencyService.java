package com.brinodex.app.network.agency;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * 机构相关API服务接口
 */
public interface HttpAgencyService {

    /**
     * 申请机构
     * POST /app/agency/apply
     */
    @POST("app/agency/apply")
    Call<ResponseBody> applyAgency(@Header("Authorization") String token,
                                   @Body RequestBody body);
}
