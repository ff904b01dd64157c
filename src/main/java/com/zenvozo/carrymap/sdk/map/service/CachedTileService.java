package com.zenvozo.carrymap.sdk.map.service;

import com.zenvozo.carrymap.sdk.Native;

/**
 * Serves the tiles of another tile service from a cache; a cached tile is used for the given
 * number of seconds before it is fetched again.
 */
public class CachedTileService extends TileService {
    private final TileService service;

    public CachedTileService(TileService service, int lifetimeSeconds) {
        super(Native.CachedTileServiceCreate(service.getHandle(), lifetimeSeconds));
        this.service = service;
    }

    public TileService getService() {
        return service;
    }
}
