package com.zenvozo.kadastr.core.models.identify.info;

import java.io.Serializable;
import java.util.List;

/**
 * Report of a cadastre type: its groups in PDF order.
 */
public class Report implements Serializable {

    private String type;

    private List<Group> groups;

    public String getType() {
        return type;
    }

    public List<Group> getGroups() {
        return groups;
    }
}
