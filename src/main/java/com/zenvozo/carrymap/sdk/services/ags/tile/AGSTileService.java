package com.zenvozo.carrymap.sdk.services.ags.tile;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.map.service.IConnectableOnlineService;
import com.zenvozo.carrymap.sdk.map.service.OnlineService;
import com.zenvozo.carrymap.sdk.map.service.TileService;
import com.zenvozo.carrymap.sdk.services.ags.AGS;

/**
 * The tiles of an ArcGIS REST tiled map server (<url>/tile/{level}/{row}/{col}) or vector tile
 * server. Connecting also reads the service's metadata when it can.
 */
public class AGSTileService extends TileService implements IConnectableOnlineService {
    private final String url;
    private final OnlineService onlineService = new OnlineService(getHandle());
    private AGS ags;

    public AGSTileService(String url) {
        super(Native.AGSTileServiceCreate());
        this.url = url;
    }

    /**
     * The metadata, or null when it could not be read.
     */
    public AGS getAgs() {
        return ags;
    }

    @Override
    public boolean connect() {
        AGS metadata = new AGS(url);
        if (metadata.connect()) {
            metadata.loadInfo();
            ags = metadata;
        }
        return Native.AGSTileServiceConnect(getHandle(), url);
    }

    @Override
    public void setHttpCredentials(String username, String password) {
        onlineService.setHttpCredentials(username, password);
    }

    @Override
    public void addCert(byte[] cert) {
        onlineService.addCert(cert);
    }

    @Override
    public void setCustomHeader(String name, String value) {
        onlineService.setCustomHeader(name, value);
    }
}
