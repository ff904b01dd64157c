/*
 * Declares one Retrofit call that fetches a legend from a URL the caller builds in full, and sends
 * the given headers with it.
 */
package com.zenvozo.kadastr.core.server;

import com.zenvozo.kadastr.core.models.layers.legend.LegendResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Url;

/**
 * A map service's legend; the URL is {service}/legend?f=json.
 */
public interface LegendRetrofitAPI {

    @GET
    Call<LegendResponse> loadLegend(@Url String url, @HeaderMap Map<String, String> headers);
}
