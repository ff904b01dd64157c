package com.zenvozo.carrymap.sdk.map.service;

/**
 * A map service that serves tiles of a fixed tiling scheme.
 */
public class TileService extends MapService {
    public TileService(long handle) {
        super(handle);
    }
}
