package com.zenvozo.kadastr.core;

import com.zenvozo.carrymap.sdk.SDK;

import java.lang.reflect.Field;

/**
 * The app as Robolectric runs it for each test: a device starts the map SDK once per process, while
 * every test here starts a new Application in the same process, so the SDK is let go first.
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        try {
            Field context = SDK.class.getDeclaredField("context");
            context.setAccessible(true);
            context.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
