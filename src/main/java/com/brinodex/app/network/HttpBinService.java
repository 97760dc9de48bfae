/*
 * Declares the Retrofit endpoints for agency lists, agency details, scores and feedback,
 * discussion posts and follow actions. Each method returns a Call that has not started; the caller
 * runs it with execute or enqueue. Every method takes the full Authorization header value as its
 * first argument, so the caller must build the whole string, such as the "Bearer " prefix that
 * AgencyManager adds. Numeric inputs such as page size and page number are typed as String and
 * sent unchanged as query text. Paths are relative, so the final URL depends on the base URL of
 * the Retrofit instance that creates this interface.
 */
package com.brinodex.app.network;

import com.brinodex.app.bean.DiscussionResponse;
import com.brinodex.app.bean.FollowAgencyResponse;
import com.brinodex.app.bean.FollowConfirmRequest;
import com.brinodex.app.bean.FollowConfirmResponse;
import com.brinodex.app.bean.institution.FeedBackListBean;
import com.brinodex.app.bean.institution.InstitutionBean;
import com.brinodex.app.bean.institution.InstitutionalDetailsBean;
import com.brinodex.app.bean.institution.OptionListBean;
import com.brinodex.app.bean.institution.ScoresListBean;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface HttpBinService {


    @GET("app/agency/list")
    Call<InstitutionBean> queryMethod(
            @Header("Authorization") String authorization,
            @Query("pageSize") String pageSize,
            @Query("pageNum") String pageNum,
            @Query("order") String order,
            @Query("sortField") String sortField,
            @Query("totalStar") String totalStar,
            @Query("agencyName") String agencyName
            );

    /**
     * The type value becomes one path segment and is URL-encoded by default, so it cannot add more
     * path levels.
     */
    @GET("app/business/select/option/{type}")
    Call<OptionListBean> queryOptionList(
            @Header("Authorization") String authorization,
            @Path("type") String type
    );


    /**
     * Returns the same InstitutionBean as queryMethod, so callers can parse and show the
     * city-filtered list with the same code.
     */
    @GET("app/agency/listByCity")
    Call<InstitutionBean> queryListByCityList(
            @Header("Authorization") String authorization,
            @Query("pageNum") String pageNum,
            @Query("pageSize") String pageSize,
            @Query("cityNm") String cityNm
    );


    /**
     * This is the country-name version of the city lookup above. It filters by name, while
     * queryListByCountryId below filters by id.
     */
    @GET("app/agency/listByCountry")
    Call<InstitutionBean> queryListByCountryList(
            @Header("Authorization") String authorization,
            @Query("pageNum") String pageNum,
            @Query("pageSize") String pageSize,
            @Query("countryNm") String countryNm
    );


    /**
     * queryListByMigrantTypeId, queryListByCrossProjectId and queryListByCountryId call the same
     * endpoint. They differ only in which filter key is sent: migrantTypeId, crossProjectId or
     * countryId.
     */
    @GET("app/agency/listByType")
    Call<InstitutionBean> queryListByMigrantTypeId(
            @Header("Authorization") String authorization,
            @Query("pageNum") String pageNum,
            @Query("pageSize") String pageSize,
            @Query("migrantTypeId") String migrantTypeId
    );

    @GET("app/agency/listByType")
    Call<InstitutionBean> queryListByCrossProjectId(
            @Header("Authorization") String authorization,
            @Query("pageNum") String pageNum,
            @Query("pageSize") String pageSize,
            @Query("crossProjectId") String crossProjectId
    );

    @GET("app/agency/listByType")
    Call<InstitutionBean> queryListByCountryId(
            @Header("Authorization") String authorization,
            @Query("pageNum") String pageNum,
            @Query("pageSize") String pageSize,
            @Query("countryId") String countryId
    );


    /**
     * The details, scores and feedback calls below take the same agencyId path segment. They are
     * separate requests with no ordering between them.
     */
    @GET("app/agency/info/{agencyId}")
    Call<InstitutionalDetailsBean> queryInstitutionalDetails(
            @Header("Authorization") String authorization,
            @Path("agencyId") String agencyId
    );

    @GET("app/agency/scores/{agencyId}")
    Call<ScoresListBean> queryScoresList(
            @Header("Authorization") String authorization,
            @Path("agencyId") String agencyId
    );


    @GET("app/feedback/tree/{agencyId}")
    Call<FeedBackListBean> queryFeedbackList(
            @Header("Authorization") String authorization,
            @Path("agencyId") String agencyId
    );

    // 帖子用到的

    // 添加讨论
    @POST("app/discussion/add")
    Call<ResponseBody> addDiscussion(@Header("Authorization") String token,
                                     @Body RequestBody body);


    // 上传图片
    @Multipart
    @POST("app/discussion/upload-image")
    Call<ResponseBody> uploadDiscussionImage(
            @Header("Authorization") String token,
            @Part MultipartBody.Part imageFile
    );

    // 分页查询讨论列表
    @GET("app/discussion/page")
    Call<DiscussionResponse> queryDiscussionList(
            @Header("Authorization") String token,
            @Query("pageSize") String pageSize,
            @Query("cursor") String cursor,
            @Query("agencyId") String agencyId
    );

    // 删除图片
    @DELETE("app/discussion/delete-image")
    Call<ResponseBody> deleteDiscussionImage(
            @Header("Authorization") String token,
            @Query("logoPath") String logoPath
    );

    /**
     * Confirm and cancel share their request and response types, and only the path differs. The
     * same FollowConfirmRequest can be sent to either one.
     */
    @POST("app/follow/confirm")
    Call<FollowConfirmResponse> followConfirm(@Header("Authorization") String authHeader,
                                              @Body FollowConfirmRequest requestBody);

    @POST("app/follow/cancel")
    Call<FollowConfirmResponse> followCancel(@Header("Authorization") String authHeader,
                                              @Body FollowConfirmRequest requestBody);

    /**
     * Pages by cursor, not by page number. A null cursor is left off the query.
     */
    @GET("app/follow/agency/page")
    Call<FollowAgencyResponse> getFollowAgencyList(@Header("Authorization") String token,
                                                   @Query("pageSize") String pageSize,
                                                   @Query("cursor") String cursor);

}
