/*
 * Caches the app's JSON settings documents in one private SharedPreferences file, one key per
 * document: the version list, main, identify and dictionary. Each store method turns its argument
 * into JSON with Gson, or takes ready JSON, and writes it under the matching key. Each load method
 * reads that key back and parses it into the matching model type. Every read and write first
 * passes through getStorage, which wipes the file once when the marker key is absent, so documents
 * cached before that marker start over empty.
 */
package com.zenvozo.kadastr.core.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.kadastr.core.models.SettingsVersion;
import com.zenvozo.kadastr.core.models.dictionary.Dictionaries;
import com.zenvozo.kadastr.core.models.dictionary.DictionaryDeserializer;
import com.zenvozo.kadastr.core.models.dictionary.DictionaryRoot;
import com.zenvozo.kadastr.core.models.identify.info.IdentifyRoot;
import com.zenvozo.kadastr.core.models.main.MainRoot;
import com.google.gson.GsonBuilder;

import java.util.Map;

public class LocalManager {

    private static final String KADASTRRU_KEY = "kadastrru";

    private static final String KADASTRRU_MAIN_KEY = "kadastrru_main";

    private static final String KADASTRRU_IDENTIFY_KEY = "kadastrru_identify";

    private static final String KADASTRRU_DICTIONARY_KEY = "kadastrru_dictionary";

    /**
     * Every load and store goes through here, so the marker check runs before any first read or
     * write of the file.
     */
    private static SharedPreferences getStorage() {
        SharedPreferences storage = ADE.getContext().getSharedPreferences("json_preferences", Context.MODE_PRIVATE);
        checkVersionUpdated(storage);
        return storage;
    }

    public static SettingsVersion loadSettingsVersion() {
        // A missing key gives null from getString, and Gson returns null for null input, so an
        // empty cache yields a null model rather than an exception.
        return new GsonBuilder().serializeNulls().create().fromJson(getStorage().getString(KADASTRRU_KEY, null), SettingsVersion.class);
    }

    public static MainRoot loadRootMain() {
        return new GsonBuilder().create().fromJson(getStorage().getString(KADASTRRU_MAIN_KEY, null), MainRoot.class);
    }

    public static DictionaryRoot loadRootDictionary() {
        // The custom deserializer handles the Dictionaries part of the tree; the rest is mapped
        // field by field.
        return new GsonBuilder()
                .registerTypeAdapter(Dictionaries.class, new DictionaryDeserializer())
                .create().fromJson(getStorage().getString(KADASTRRU_DICTIONARY_KEY, null), DictionaryRoot.class);
    }

    public static IdentifyRoot loadRootIdentify() {
        return new GsonBuilder().create().fromJson(getStorage().getString(KADASTRRU_IDENTIFY_KEY, null), IdentifyRoot.class);
    }

    public static void store(SettingsVersion settingsVersion) {
        String jsonString = new GsonBuilder().create().toJson(settingsVersion);
        store(KADASTRRU_KEY, jsonString);
    }

    public static void store(MainRoot mainRoot) {
        String jsonString = new GsonBuilder().create().toJson(mainRoot);
        storeMain(jsonString);
    }

    /**
     * Takes the dictionary in the raw map form it was downloaded in, so the same JSON tree is
     * written that loadRootDictionary later reads.
     */
    public static void store(Map dictionaryRoot) {
        String jsonString = new GsonBuilder().create().toJson(dictionaryRoot);
        storeDictionary(jsonString);
    }

    public static void store(IdentifyRoot identifyRoot) {
        String jsonString = new GsonBuilder().create().toJson(identifyRoot);
        storeIdentify(jsonString);
    }

    /**
     * Writes under the version-list key, the same key that store(SettingsVersion) uses.
     */
    public static void store(String jsonString) {
        store(KADASTRRU_KEY, jsonString);
    }

    public static void storeMain(String jsonString) {
        store(KADASTRRU_MAIN_KEY, jsonString);
    }

    public static void storeIdentify(String jsonString) {
        store(KADASTRRU_IDENTIFY_KEY, jsonString);
    }

    public static void storeDictionary(String jsonString) {
        store(KADASTRRU_DICTIONARY_KEY, jsonString);
    }

    private static void store(String key, String value) {
        SharedPreferences preferences = getStorage();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // load right after already sees the new string.
        editor.apply();
    }

    // Clears the cached JSON whenever the stored app version marker is missing
    private static void checkVersionUpdated(SharedPreferences preferences) {
        // Once the marker key is present the method does nothing, so the wipe happens a single
        // time for each marker value.
        String key = Integer.toString(100022);
        if (!preferences.contains(key)) {
            SharedPreferences.Editor editor = preferences.edit();
            // Editor applies clear before its puts, so the marker written in the same edit
            // survives the wipe.
            editor.clear();
            editor.putBoolean(key, true);
            editor.apply();
        }
    }
}
