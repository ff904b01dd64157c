package com.zenvozo.carrymap.sdk.map.service;

import com.zenvozo.carrymap.sdk.map.layer.MapLayer;

/**
 * A map layer drawn from a tile service.
 */
public abstract class TileServiceLayer extends MapLayer {
    private static final long serialVersionUID = 1L;

    @Override
    protected TileService getService() {
        return (TileService) super.getService();
    }
}
