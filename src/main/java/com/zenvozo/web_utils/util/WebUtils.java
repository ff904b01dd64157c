/*
 * Answers whether the device has an active connected network and lets callers watch connectivity,
 * either as a broadcast receiver on the connectivity action or as a NetworkCallback on a request
 * for cellular or Wi-Fi transports. Instance methods use the manager and context fetched in the
 * constructor, while the static overloads look up a manager from the given context on each call.
 * Both assertConnection forms turn a false check into a ConnectionException.
 */
package com.zenvozo.web_utils.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import com.zenvozo.web_utils.exception.ConnectionException;

public class WebUtils {
    private Context context;
    private ConnectivityManager connectivityManager;
    private final NetworkRequest networkRequest;

    public WebUtils(Context context) {
        this.context = context;
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // NetworkRequest.Builder exists only from API 21, so below that the request stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkRequest = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
        } else {
            networkRequest = null;
        }
    }

    public boolean isOnline() {
        return isOnline(connectivityManager);
    }

    public BroadcastReceiver registerConnectionListener(final BroadcastReceiver callback) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(callback, filter);
        // The same receiver is returned so the caller can keep it for
        // unRegisterConnectionListener.
        return callback;
    }

    public void unRegisterConnectionListener(final BroadcastReceiver callback) {
        context.unregisterReceiver(callback);
    }

    public void registerConnectionListener(final ConnectivityManager.NetworkCallback callback) {
        try {
            // Any exception from registration is caught and dropped, so the caller gets no signal
            // if the callback was not registered.
            connectivityManager.registerNetworkCallback(networkRequest, callback);
        } catch (Exception e) {
        }
    }

    public void unregisterConnectionListener(final ConnectivityManager.NetworkCallback callback) {
        try {
            connectivityManager.unregisterNetworkCallback(callback);
        } catch (Exception e) {
        }
    }

    public void assertConnection() throws ConnectionException {
        if (!this.isOnline()) throw new ConnectionException();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service the device counts as offline.
        if (cm == null) return false;
        return isOnline(cm);
    }

    public static void assertConnection(Context context) throws ConnectionException {
        if (!isOnline(context)) throw new ConnectionException();
    }

    private static boolean isOnline(ConnectivityManager cm) {
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Online means an active network exists and reports itself connected; a network that is
        // still connecting counts as offline.
        return (networkInfo != null && networkInfo.isConnected());
    }
}
