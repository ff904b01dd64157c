package com.zenvozo.carrymap.gps.creators;

import android.content.Context;

import com.zenvozo.carrymap.gps.Settings;
import com.zenvozo.carrymap.gps.badelf.BadElfDevice;
import com.zenvozo.carrymap.gps.provider.DefaultLocationProvider;
import com.zenvozo.carrymap.gps.provider.ILocationProvider;

/**
 * Builds the provider over Android's location service.
 */
public class DefaultCreator implements Creator {
    /**
     * True: use only the platform's default (GPS) provider; false: every enabled one.
     */
    public static boolean UseDefault = true;

    @Override
    public ILocationProvider build(Context context, Settings settings, BadElfDevice badElfDevice) {
        return new DefaultLocationProvider(context, settings);
    }
}
