package com.zenvozo.kadastr.account.entity;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.zenvozo.ade.core.ADE;
import com.zenvozo.web_utils.util.bitmap.BitmapUtils;

/**
 * The signed-in user: the access token and the server profile. Kept as JSON in the app's
 * preferences; GetShared() returns the last saved entity, or an empty one.
 */
public class AccountEntity {
    private static final String PREFERENCES = "account_entity";
    private static final String KEY = "entity";
    private static AccountEntity shared;

    public TokenInfo tokenInfo;
    public UserInfo userInfo;

    private AccountEntity() {
    }

    public AccountEntity(String accessToken, UserInfo userInfo) {
        this.tokenInfo = new TokenInfo(accessToken);
        this.userInfo = userInfo;
    }

    public static synchronized AccountEntity GetShared() {
        if (shared == null) {
            String json = ADE.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY, null);
            shared = json == null ? new AccountEntity() : new Gson().fromJson(json, AccountEntity.class);
        }
        return shared;
    }

    /** Stores this entity; it becomes the shared one. */
    public void save() {
        synchronized (AccountEntity.class) {
            shared = this;
        }
        ADE.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(KEY, new Gson().toJson(this)).apply();
    }

    public boolean isAuthorized() {
        return tokenInfo != null && tokenInfo.token != null && !tokenInfo.token.isEmpty();
    }

    public static class TokenInfo {
        public String token;

        public TokenInfo(String token) {
            this.token = token;
        }
    }

    /** The profile as the account server sends it. */
    public static class UserInfo {
        public String firstName;
        public String lastName;
        public String email;
        public Avatar avatar;
        /** A LoginState name; "Succeeded" for a valid profile. */
        public String state;
        /** An AccountError name when a save failed. */
        public String errorCode;

        public static class Avatar {
            public String mimeType;
            /** Base64 image data. */
            public String data;

            public Bitmap getBitmap() {
                try {
                    return data == null ? null : BitmapUtils.decodeBase64(data);
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
        }
    }
}
