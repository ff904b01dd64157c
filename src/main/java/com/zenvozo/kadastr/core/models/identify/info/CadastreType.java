package com.zenvozo.kadastr.core.models.identify.info;

import java.io.Serializable;

/**
 * A cadastre type: id is the identify server's type code (null for types it does not know, e.g.
 * flat), type the app's key; lifeTime (seconds) is how long a favourite stays fresh.
 */
public class CadastreType implements Serializable {

    private String id;

    private String type;

    private Integer lifeTime;

    private String parentField;

    private String parentType;

    private Boolean zoomToParent;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Integer getLifeTime() {
        return lifeTime;
    }

    public String getParentField() {
        return parentField;
    }

    public String getParentType() {
        return parentType;
    }

    public Boolean getZoomToParent() {
        return zoomToParent;
    }

    /**
     * True when the number is exactly that many colon-separated digit groups, e.g. 3 for
     * "77:01:0001001".
     */
    public static boolean CheckForFinal(String number, int groups) {
        return number.matches("\\d+(:\\d+){" + (groups - 1) + "}");
    }
}
