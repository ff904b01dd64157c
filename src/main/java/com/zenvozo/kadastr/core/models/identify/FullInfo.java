/*
 * Gson fills feature from a full-info response; a response without a feature key leaves it null.
 */
package com.zenvozo.kadastr.core.models.identify;

import com.zenvozo.kadastr.core.models.identify.compounds.Feature;

import java.io.Serializable;

/**
 * A PKK full-info response: {"feature":{...}}.
 */
public class FullInfo implements Serializable {

    private Feature feature;

    public Feature getFeature() {
        return feature;
    }
}
