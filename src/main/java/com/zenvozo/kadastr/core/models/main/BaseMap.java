package com.zenvozo.kadastr.core.models.main;

import java.io.Serializable;
import java.util.List;

/**
 * A base map: type "tiled", "mixed", anything else OSM ("empty" has no thumbnail); image is the
 * thumbnail's path from the settings URL ("./..."). Equality is by id.
 */
public class BaseMap implements Serializable {

    private String id;

    private String name;

    private String type;

    private String url;

    private String image;

    private List<HttpHeader> httpHeaders;

    private List<HttpHeader> additionalHttpHeaders;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public List<HttpHeader> getHttpHeaders() {
        return httpHeaders;
    }

    public List<HttpHeader> getAdditionalHttpHeaders() {
        return additionalHttpHeaders;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BaseMap && id.equals(((BaseMap) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
