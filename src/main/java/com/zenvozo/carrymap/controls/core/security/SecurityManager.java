/*
 * Gives the installation a stable identifier. The first call creates a random UUID string and
 * stores it in a private preferences file; later calls read the same value back.
 */
package com.zenvozo.carrymap.controls.core.security;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvozo.carrymap.sdk.SDK;

import java.util.UUID;

/**
 * Identity of this installation: a random id made once and kept in the preferences.
 */
public class SecurityManager {
    private static final String PREFERENCES = "carrymap-security", KEY_DEVICE_ID = "device_id";

    public static class DeviceID {
        private final String label;

        DeviceID(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    public DeviceID getDeviceID() {
        SharedPreferences preferences = SDK.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Locking on the class makes the read-then-create step atomic, so two concurrent first
        // calls cannot store different ids. apply writes to disk later but updates the in-memory
        // preferences at once, so the next read sees the new id.
        synchronized (SecurityManager.class) {
            String id = preferences.getString(KEY_DEVICE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_DEVICE_ID, id).apply();
            }
            return new DeviceID(id);
        }
    }
}
