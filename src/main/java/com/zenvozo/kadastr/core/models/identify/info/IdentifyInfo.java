/*
 * Gson reads type and the list of properties from the identify document; a missing key leaves its
 * field null.
 */
package com.zenvozo.kadastr.core.models.identify.info;

import java.io.Serializable;
import java.util.List;

/**
 * The full-info rows of a cadastre type.
 */
public class IdentifyInfo implements Serializable {

    private String type;

    private List<Property> properties;

    public String getType() {
        return type;
    }

    public List<Property> getProperties() {
        return properties;
    }
}
