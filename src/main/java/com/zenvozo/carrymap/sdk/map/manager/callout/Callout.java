package com.zenvozo.carrymap.sdk.map.manager.callout;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A window shown over the map, built like a fragment: attach, create the view, load the style,
 * then receive its manager and data.
 */
public abstract class Callout {
    private Activity activity;
    private View view;
    private CalloutManager calloutManager;
    private Bundle arguments;

    protected void onAttach(Activity activity) {
        this.activity = activity;
    }

    protected abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void onViewCreated(View view, Bundle savedInstanceState) {
        this.view = view;
    }

    protected void onLoadStyle(int defStyle) {
    }

    protected void onCalloutCreated(CalloutManager calloutManager, Bundle arguments) {
        this.calloutManager = calloutManager;
        this.arguments = arguments;
    }

    public Context getContext() {
        return activity;
    }

    public Resources getResources() {
        return activity.getResources();
    }

    public View findViewById(int id) {
        return view.findViewById(id);
    }

    public Bundle getArguments() {
        return arguments;
    }

    public CalloutManager getCalloutManager() {
        return calloutManager;
    }

    /**
     * Horizontal shift of the window from its anchor, in pixels.
     */
    public int getOffsetX() {
        return 0;
    }
}
