package com.zenvozo.kadastr.core;

import com.zenvozo.carrymap.sdk.SDK;

import java.lang.reflect.Field;

/**
 * The app as Robolectric runs it for each test. A device starts the map SDK once per process, while
 * every test here starts a new Application in the same process, so the SDK is let go first. And
 * Retrofit, which knows Android by its VM's name, is shown the device's, so that it answers on the
 * main thread as the app expects.
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        try {
            Field context = SDK.class.getDeclaredField("context");
            context.setAccessible(true);
            context.set(null, null);
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            Class.forName("retrofit2.Platform", true, getClassLoader());
            System.setProperty("java.vm.name", vm);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
