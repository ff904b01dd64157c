/*
 * Downloads the settings documents over HTTP through a Retrofit interface built from a base URL.
 * The constructor points it at the URL from the app's string resources, and setUrl can replace it.
 * Because the API object is static, a new URL applies to every instance. Each load method runs its
 * call synchronously on the calling thread. An interrupt, an I/O error or a non-success response
 * each come back as null.
 */
package com.zenvozo.kadastr.core.manager;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.core.models.SettingsVersion;
import com.zenvozo.kadastr.core.models.alert.Alert;
import com.zenvozo.kadastr.core.models.alert.AlertRoot;
import com.zenvozo.kadastr.core.models.identify.info.IdentifyRoot;
import com.zenvozo.kadastr.core.models.main.MainRoot;
import com.zenvozo.kadastr.core.models.whatsnew.WhatsNew;
import com.zenvozo.kadastr.core.server.SettingsRetrofitAPI;
import com.zenvozo.kadastr.core.server.Utilities;
import com.zenvozo.ade.core.httpmanagerutils.util.code.Reduction;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RemoteManager {

    private transient Retrofit retrofit;

    /**
     * Static, so all instances share it and it holds whatever the last call to setUrl built.
     */
    private static transient SettingsRetrofitAPI settingsRetrofitAPI;

    public RemoteManager() {
        setUrl(ADE.getString(R.string.app_default_settings_url));
    }

    public void setUrl(String baseUrl) {
        int pos;

        // A value without a scheme gets plain http, so a bare host and path still form a usable
        // URL.
        if (!(baseUrl.startsWith("http://") || baseUrl.startsWith("https://"))) {
            baseUrl = "http://" + baseUrl;
        }

        // The query is cut off before the slash is added; otherwise the slash would land inside
        // the query and the interface paths would not resolve against the base path.
        pos = baseUrl.indexOf("?");
        if (pos != -1) {
            baseUrl = baseUrl.substring(0, pos);
        }

        // Retrofit rejects a base URL whose path does not end in a slash.
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }

        Gson gson = new GsonBuilder().create();

        retrofit = new Retrofit.Builder()
                .client(Utilities.createProxyClient())
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        settingsRetrofitAPI = retrofit.create(SettingsRetrofitAPI.class);
    }

    public SettingsVersion loadSettingsVersion() {
        try {
            // An interrupt reported here ends in null before the blocking call starts.
            Reduction.assertThreadInterrupted();
            Call<SettingsVersion> c = settingsRetrofitAPI.loadSettingsVersion();
            Response<SettingsVersion> response = c.execute();
            // body is null when the server answers with a non-success code, so callers see the
            // same null as for a failure.
            return response.body();
        }
        catch (InterruptedException | IOException ignored) { }
        return null;
    }

    public MainRoot loadRootMain() {
        try {
            Reduction.assertThreadInterrupted();
            Call<MainRoot> c = settingsRetrofitAPI.loadMain();
            Response<MainRoot> response = c.execute();
            return response.body();
        }
        catch (InterruptedException | IOException e) {
            // ignored
        }
        return null;
    }

    public Map<String, Object> loadRootDictionary() {
        try {
            Reduction.assertThreadInterrupted();
            // The dictionary comes back as an untyped map, which Gson fills with nested maps,
            // lists, strings and Double numbers.
            Call<Map> c = settingsRetrofitAPI.loadDictionary();
            Response<Map> response = c.execute();
            return response.body();
        }
        catch (InterruptedException | IOException e) {
            // ignored
        }
        return null;
    }

    public IdentifyRoot loadRootIdentify() {
        try {
            Reduction.assertThreadInterrupted();
            Call<IdentifyRoot> c = settingsRetrofitAPI.loadIdentify();
            Response<IdentifyRoot> response = c.execute();
            return response.body();
        }
        catch (InterruptedException | IOException e) {
            // ignored
        }
        return null;
    }

    public AlertRoot loadRootAlert() {
        try {
            Reduction.assertThreadInterrupted();
            Call<AlertRoot> c = settingsRetrofitAPI.loadAlertRoot();
            Response<AlertRoot> response = c.execute();
            return response.body();
        }
        catch (Exception ignored) { }
        return null;
    }

    public WhatsNew loadAlert(Alert alert) {
        try {
            Reduction.assertThreadInterrupted();
            // The alert's own URL is passed to the interface, so each alert is fetched from its
            // own address.
            Call<WhatsNew> c = settingsRetrofitAPI.loadAlert(alert.getUrl());
            Response<WhatsNew> response = c.execute();
            return response.body();
        }
        catch (Exception ignored) { }
        return null;
    }

}
