package com.zenvozo.carrymap.gps.creators;

import java.util.Collections;

/**
 * The creators of all the location providers there are.
 */
public final class CreatorsFactory {
    private CreatorsFactory() {
    }

    public static Iterable<Creator> allCreators() {
        return Collections.<Creator>singletonList(new DefaultCreator());
    }
}
