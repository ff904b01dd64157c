package com.zenvozo.carrymap.sdk.map.layer;

import java.io.Serializable;

/**
 * Constraints kept with a map layer; it carries no values of its own here.
 */
public class LayerConstraints implements Serializable {
    private static final long serialVersionUID = 1L;
}
