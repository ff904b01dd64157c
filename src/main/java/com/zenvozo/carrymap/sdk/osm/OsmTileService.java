/*
 * OpenStreetMap tile service whose HTTP settings go to an OnlineService wrapping its own native
 * handle; connect hands the fixed tile URL template to the native side and returns its result.
 */
package com.zenvozo.carrymap.sdk.osm;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.map.service.IConnectableOnlineService;
import com.zenvozo.carrymap.sdk.map.service.OnlineService;
import com.zenvozo.carrymap.sdk.map.service.TileService;

/**
 * The OpenStreetMap tiles, in Web Mercator, by their {z}/{x}/{y} address.
 */
public class OsmTileService extends TileService implements IConnectableOnlineService {
    private static final String URL_TEMPLATE = "https://tile.openstreetmap.org/{z}/{x}/{y}.png";

    /**
     * Field initializers run after the superclass constructor, so getHandle() is called only after
     * that constructor has received the handle from OsmTileServiceCreate.
     */
    private final OnlineService onlineService = new OnlineService(getHandle());

    public OsmTileService() {
        super(Native.OsmTileServiceCreate());
    }

    @Override
    public boolean connect() {
        return Native.OsmTileServiceConnect(getHandle(), URL_TEMPLATE);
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
