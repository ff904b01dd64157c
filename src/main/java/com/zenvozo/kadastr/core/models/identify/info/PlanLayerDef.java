package com.zenvozo.kadastr.core.models.identify.info;

import java.io.Serializable;

/**
 * Filter of one plan layer; the template holds {object_id} / {parent_id}.
 */
public class PlanLayerDef implements Serializable {

    private Integer id;

    private String template;

    public Integer getId() {
        return id;
    }

    public String getTemplate() {
        return template;
    }
}
