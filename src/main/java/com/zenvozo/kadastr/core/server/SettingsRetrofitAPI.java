package com.zenvozo.kadastr.core.server;

import com.zenvozo.kadastr.core.models.SettingsVersion;
import com.zenvozo.kadastr.core.models.alert.AlertRoot;
import com.zenvozo.kadastr.core.models.identify.info.IdentifyRoot;
import com.zenvozo.kadastr.core.models.main.MainRoot;
import com.zenvozo.kadastr.core.models.whatsnew.WhatsNew;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * The settings server (R.string.app_default_settings_url): the version list, the three documents
 * named like the bundled ones, the alert list and an alert's page.
 */
public interface SettingsRetrofitAPI {

    @GET("kadastrru.json")
    Call<SettingsVersion> loadSettingsVersion();

    @GET("kadastrru_main.json")
    Call<MainRoot> loadMain();

    @GET("kadastrru_dictionary.json")
    Call<Map> loadDictionary();

    @GET("kadastrru_identify.json")
    Call<IdentifyRoot> loadIdentify();

    @GET("kadastrru_alert.json")
    Call<AlertRoot> loadAlertRoot();

    @GET
    Call<WhatsNew> loadAlert(@Url String url);
}
