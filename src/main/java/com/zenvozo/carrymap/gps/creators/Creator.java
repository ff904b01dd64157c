package com.zenvozo.carrymap.gps.creators;

import android.content.Context;

import com.zenvozo.carrymap.gps.Settings;
import com.zenvozo.carrymap.gps.badelf.BadElfDevice;
import com.zenvozo.carrymap.gps.provider.ILocationProvider;

/**
 * Builds a location provider; the Bad Elf device is null when there is none.
 */
public interface Creator {
    ILocationProvider build(Context context, Settings settings, BadElfDevice badElfDevice);
}
