package com.zenvozo.kadastr.core.manager;

import com.zenvozo.kadastr.core.models.identify.FullInfo;
import com.zenvozo.kadastr.core.models.identify.LoadFeaturesResult;
import com.zenvozo.kadastr.core.models.identify.compounds.Attrs;
import com.zenvozo.kadastr.core.models.identify.compounds.AttrsDeserializer;
import com.zenvozo.kadastr.core.models.identify.compounds.Stat;
import com.zenvozo.kadastr.core.models.identify.compounds.StatDeserializer;
import com.zenvozo.kadastr.core.server.IdentifyRetrofitAPI;
import com.zenvozo.kadastr.core.server.Utilities;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Search and full info on the PKK service. The calls block and throw when a request fails.
 */
public class IdentifyManager {

    private final IdentifyRetrofitAPI identifyRetrofitAPI;

    public IdentifyManager() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Attrs.class, new AttrsDeserializer())
                .registerTypeAdapter(Stat.class, new StatDeserializer())
                .create();
        identifyRetrofitAPI = new Retrofit.Builder()
                .client(Utilities.createProxyClient())
                .baseUrl("http://pkk5.rosreestr.ru/api/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(IdentifyRetrofitAPI.class);
    }

    /**
     * One page (QueryUtils.LIMIT objects from skip) of the objects of a type that match the
     * query: a number, a number prefix ending in "*" or an address.
     */
    public LoadFeaturesResult searchFeatures(String query, String cadastreTypeId, int skip) throws IOException {
        LoadFeaturesResult result = execute(identifyRetrofitAPI.searchFeatures(cadastreTypeId, query, QueryUtils.Companion.getLIMIT(), skip));
        if (result == null)
            throw new IOException("Empty search response");
        return result;
    }

    /**
     * The full info of an object by its PKK id (or number); null for an empty answer.
     */
    public FullInfo getFullInfo(int cadastreTypeId, String id) throws IOException {
        return execute(identifyRetrofitAPI.loadFullInfo(cadastreTypeId, id));
    }

    private static <T> T execute(Call<T> call) throws IOException {
        Response<T> response = call.execute();
        if (!response.isSuccessful())
            throw new IOException("HTTP " + response.code());
        return response.body();
    }
}
