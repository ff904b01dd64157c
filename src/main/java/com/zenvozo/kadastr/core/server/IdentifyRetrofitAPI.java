/*
 * Declares the Retrofit calls that find cadastre features: by a full URL with caller headers, by
 * text with paging, and by type and id for full info.
 */
package com.zenvozo.kadastr.core.server;

import com.zenvozo.kadastr.core.models.identify.FullInfo;
import com.zenvozo.kadastr.core.models.identify.IdentifyResultModel;
import com.zenvozo.kadastr.core.models.identify.LoadFeaturesResult;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The PKK service: identify by point, search and full info.
 */
public interface IdentifyRetrofitAPI {

    @GET
    Call<IdentifyResultModel> identifyFeatures(@Url String url, @HeaderMap Map<String, String> headers);

    /**
     * limit and skip page the results: limit 20 with skip 40 asks for items 41 to 60.
     */
    @GET("features/{type}")
    Call<LoadFeaturesResult> searchFeatures(@Path("type") String type, @Query("text") String text, @Query("limit") int limit, @Query("skip") int skip);

    /**
     * type is an int here but a String in searchFeatures.
     */
    @GET("features/{type}/{id}")
    Call<FullInfo> loadFullInfo(@Path("type") int type, @Path("id") String id);
}
