package com.zenvozo.carrymap.sdk.map.manager.graphics;

/**
 * Hears the graphics of a graphics manager change and get tapped.
 */
public interface GraphicsListener {
    void onGraphicsAdded(Graphics graphics, Graphics previous);

    void onGraphicsRemoved(Graphics graphics);

    void onGraphicsCleared();

    void onGraphicsClicked(Graphics graphics);
}
