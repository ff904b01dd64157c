package com.zenvozo.kadastr.core.models.identify.info;

import java.io.Serializable;
import java.util.List;

/**
 * Plan of a cadastre type: properties "plan_object" (the object alone) and "plan_parent" (over
 * its parent), each with the layers to draw and their filters.
 */
public class Plan implements Serializable {

    private String type;

    private List<PlanProperty> properties;

    public String getType() {
        return type;
    }

    public List<PlanProperty> getProperties() {
        return properties;
    }

    public static class PlanProperty implements Serializable {

        private String id;

        private List<Integer> layers;

        private List<PlanLayerDef> layerDefs;

        public String getId() {
            return id;
        }

        public List<Integer> getLayers() {
            return layers;
        }

        public List<PlanLayerDef> getLayerDefs() {
            return layerDefs;
        }
    }
}
