package com.zenvozo.carrymap.sdk.map.layer;

/**
 * A layer that can be shown and hidden.
 */
public interface IVisibilityLayer {
    boolean isVisible();

    void setVisible(boolean visible);
}
