package com.zenvozo.carrymap.sdk.carto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/** Layers as set members: by UID, or by handle when they have none. */
public class LayerTest {

    @Test
    public void layersWithoutAUidAreKeptApart() {
        FeatureLayer first = new FeatureLayer(), second = new FeatureLayer();
        Set<Layer> layers = new HashSet<>();
        layers.add(first);
        layers.add(second);
        layers.add(Layer.create(first.getHandle()));

        assertEquals(2, layers.size());
        assertNotEquals(first, new FeatureLayer("named"));
    }
}
