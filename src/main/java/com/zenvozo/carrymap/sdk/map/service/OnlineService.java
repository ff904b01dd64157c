/*
 * Forwards each HTTP setting to the native layer for one service handle and keeps no other state;
 * OsmTileService and AGSTileService each wrap their own handle this way.
 */
package com.zenvozo.carrymap.sdk.map.service;

import com.zenvozo.carrymap.sdk.Native;

/**
 * The HTTP settings of an online service handle: credentials, certificates and headers.
 */
public class OnlineService implements IOnlineService {
    /**
     * No release of the handle happens in this class.
     */
    private final long handle;

    public OnlineService(long serviceHandle) {
        this.handle = serviceHandle;
    }

    @Override
    public void setHttpCredentials(String username, String password) {
        Native.OnlineServiceSetHttpCredentials(handle, username, password);
    }

    @Override
    public void addCert(byte[] cert) {
        Native.OnlineServiceAddCert(handle, cert);
    }

    @Override
    public void setCustomHeader(String name, String value) {
        Native.OnlineServiceSetCustomHeader(handle, name, value);
    }
}
