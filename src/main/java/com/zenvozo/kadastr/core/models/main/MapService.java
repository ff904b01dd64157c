package com.zenvozo.kadastr.core.models.main;

import java.util.List;

/**
 * A map service layer: type "mixed" (image tiles of the listed layers) or "tiled"; condition
 * names the layer-screen item that switches it. Services with the same URL make one map layer,
 * so equality is by URL.
 */
public class MapService {

    private String id;

    private String url;

    private String type;

    private int order;

    private List<Integer> layers;

    private Condition condition;

    private int lifeTime;

    boolean isDefault;

    boolean isDefaultVisible;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public int getOrder() {
        return order;
    }

    public List<Integer> getLayers() {
        return layers;
    }

    public Condition getCondition() {
        return condition;
    }

    public int getLifeTime() {
        return lifeTime;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MapService && url.equals(((MapService) o).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    public static class Condition {

        private String value;

        public String getValue() {
            return value;
        }
    }
}
