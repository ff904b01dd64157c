/*
 * SDK holds process-wide state that init sets once: the application context, a private cache
 * directory, screen metrics and a string-keyed object registry; init also starts the native engine
 * and passes it display density. Each accessor calls assertInit first, so using any of them before
 * init throws IllegalStateException. release empties the registry and deletes cache files chosen
 * by NativeKeeper's filter, but leaves the context set.
 */
package com.zenvozo.carrymap.sdk;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK global class.
 * 
 */
public final class SDK {

	private static final String CACHE_DIR_NAME = "carrymap-sdk";

	private static Context context;

	private static File cacheDir;

	private static int screenWidth;

	private static int screenHeight;

	private static int densityDpi;

	/**
	 * Registry keyed by uuid strings, used through containsObject, putObject, getObject and
	 * removeObject.
	 */
	private static Map<String, Object> objects;

	private SDK() {
	}

	/**
	 * Initializes the native engine, the cache directory and the display
	 * properties. You can call this method from the Application subclass.
	 */
	public synchronized static SDK init(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context can't be null.");
		}
		// A non-null context marks the SDK as initialized, so a second init throws, even after
		// release.
		if (SDK.context != null) {
			throw new IllegalStateException("SDK has already been initialized.");
		}
		SDK.context = context.getApplicationContext();
		// getDir opens or creates an app-private directory; the native engine below is given
		// context.getCacheDir() instead.
		SDK.cacheDir = context.getDir(CACHE_DIR_NAME, Context.MODE_PRIVATE);
		SDK.objects = new HashMap<String, Object>();
		final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		SDK.screenWidth = displayMetrics.widthPixels;
		SDK.screenHeight = displayMetrics.heightPixels;
		SDK.densityDpi = displayMetrics.densityDpi;
		Native.InitEngine(0, context.getAssets(), context.getCacheDir().getAbsolutePath());
		Native.DisplayPropertiesSetResolution(displayMetrics.densityDpi);
		Native.DisplayPropertiesSetDipScale(displayMetrics.density);
		return new SDK();
	}

	public synchronized static Context getContext() {
		assertInit();
		return SDK.context;
	}

	static File getCacheDir() {
		assertInit();
		return SDK.cacheDir;
	}

	private static Map<String, Object> getObjects() {
		assertInit();
		return SDK.objects;
	}

	public static int getScreenWidth() {
		assertInit();
		return SDK.screenWidth;
	}

	public static int getScreenHeight() {
		assertInit();
		return SDK.screenHeight;
	}

	public static int getDensityDpi() {
		assertInit();
		return SDK.densityDpi;
	}

	static boolean containsObject(String uuid) {
		return getObjects().containsKey(uuid);
	}

	static void putObject(String uuid, Object obj) {
		getObjects().put(uuid, obj);
	}

	static Object getObject(String uuid) {
		return getObjects().get(uuid);
	}

	static Object removeObject(String uuid) {
		return getObjects().remove(uuid);
	}

	/**
	 * Clears the stored objects and deletes the cached native files.
	 */
	public static void release() {
		getObjects().clear();
		// Only files accepted by NativeKeeper.FileFilter are deleted; other files in the directory
		// remain.
		File[] files = getCacheDir().listFiles(new NativeKeeper.FileFilter());
		for (File file : files) {
			file.delete();
		}
	}

	/**
	 * A null context is the only sign that init has not run.
	 */
	private static void assertInit() {
		if (SDK.context == null) {
			throw new IllegalStateException(
					"You don't initialize SDK. Call SDK.init(Context) in you application.");
		}
	}

}
