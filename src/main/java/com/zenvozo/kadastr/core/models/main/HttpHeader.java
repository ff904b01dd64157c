package com.zenvozo.kadastr.core.models.main;

import java.io.Serializable;

/**
 * A header sent to a map service.
 */
public class HttpHeader implements Serializable {

    private String key;

    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
