package com.zenvozo.kadastr.core.server;

import androidx.preference.PreferenceManager;

import com.zenvozo.ade.core.ADE;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class Utilities {

    /**
     * Key of the default preferences that, when set (e.g. "http://127.0.0.1:8080"), sends every
     * request of the app to that server: scheme, host and port are replaced, path and query kept.
     */
    public static final String SERVER_URL_KEY = "server_url";

    /**
     * The one place the app's HTTP clients are built.
     */
    public static OkHttpClient createProxyClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    String serverUrl = PreferenceManager.getDefaultSharedPreferences(ADE.getContext()).getString(SERVER_URL_KEY, null);
                    HttpUrl server = serverUrl == null ? null : HttpUrl.parse(serverUrl);
                    if (server != null) {
                        HttpUrl url = request.url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
                        request = request.newBuilder().url(url).build();
                    }
                    return chain.proceed(request);
                })
                .build();
    }
}
