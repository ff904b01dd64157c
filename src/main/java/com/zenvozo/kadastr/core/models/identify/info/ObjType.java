package com.zenvozo.kadastr.core.models.identify.info;

import java.io.Serializable;

/**
 * The object type of an excerpt: read from a field of the object's info, or a fixed value.
 */
public class ObjType implements Serializable {

    private String field;

    private String value;

    public String getField() {
        return field;
    }

    public String getValue() {
        return value;
    }
}
