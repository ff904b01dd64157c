package com.zenvozo.kadastr.core.models.identify.info;

import java.io.Serializable;
import java.util.List;

/**
 * One full-info row: its title and the values joined into its text.
 */
public class Property implements Serializable {

    private String id;

    private String name;

    private List<Value> value;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Value> getValue() {
        return value;
    }
}
