package com.zenvozo.carrymap.sdk.map.layer;

/**
 * A layer known by a unique id, a name and a type name.
 */
public interface ILayer {
    String getUid();

    String getName();

    String getType();
}
