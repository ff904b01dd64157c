package com.zenvozo.kadastr.core.server;

import androidx.preference.PreferenceManager;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.carrymap.sdk.http.HTTPStatistics;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class Utilities {

    /**
     * Key of the default preferences that, when set (e.g. "http://127.0.0.1:8080"), sends every
     * request of the app to that server: scheme, host and port are replaced, path and query kept.
     */
    public static final String SERVER_URL_KEY = "server_url";

    /**
     * The one place the app's HTTP clients are built. The outcome of each request is counted in
     * HTTPStatistics under the host the app asked for.
     */
    public static OkHttpClient createProxyClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    String host = chain.request().url().host();
                    try {
                        Response response = chain.proceed(chain.request());
                        HTTPStatistics.count(host, response.isSuccessful() ? HTTPStatistics.Flag.OK : HTTPStatistics.Flag.ERROR);
                        return response;
                    } catch (SocketTimeoutException e) {
                        HTTPStatistics.count(host, HTTPStatistics.Flag.TIMEOUT);
                        throw e;
                    } catch (IOException e) {
                        HTTPStatistics.count(host, HTTPStatistics.Flag.ERROR);
                        throw e;
                    }
                })
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(serverUrl(chain.request().url().toString())).build()))
                .build();
    }

    /**
     * The url on the server of SERVER_URL_KEY, as createProxyClient() sends every request, also for
     * a client that builds its own transport (the Google Drive client takes it as its root url).
     */
    public static String serverUrl(String url) {
        String serverUrl = PreferenceManager.getDefaultSharedPreferences(ADE.getContext()).getString(SERVER_URL_KEY, null);
        HttpUrl server = serverUrl == null ? null : HttpUrl.parse(serverUrl);
        return server == null ? url : HttpUrl.parse(url).newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build().toString();
    }
}
