/*
 * Keeps one process-wide application context in a static field and reads strings, drawables,
 * colours, booleans, dimensions and bitmaps from its resources. init must run before any getter,
 * because every getter goes through that field and throws a NullPointerException while it is still
 * null.
 */
package com.zenvozo.ade.core;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * The framework's entry point: holds the application, initialised first thing in its onCreate,
 * and reads its resources.
 */
public final class ADE {

    /** The application itself (Kotlin callers read it as {@code ADE.context}). */
    public static Context context;

    private ADE() {
    }

    public static void init(Application application) {
        context = application;
    }

    public static Context getContext() {
        return context;
    }

    public static Resources getResources() {
        return context.getResources();
    }

    public static ContentResolver getContentResolver() {
        return context.getContentResolver();
    }

    public static String getString(int id) {
        return context.getString(id);
    }

    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public static int getColor(int id) {
        return ContextCompat.getColor(context, id);
    }

    public static boolean getBool(int id) {
        return context.getResources().getBoolean(id);
    }

    /**
     * getDimension scales a dimension resource to pixels by the display metrics, so this returns
     * pixels, not a raw float.
     */
    public static float getFloat(int id) {
        return context.getResources().getDimension(id);
    }

    /**
     * Returns null when the resource cannot be decoded as an image.
     */
    public static Bitmap getBitmap(int id) {
        return BitmapFactory.decodeResource(context.getResources(), id);
    }
}
