package com.zenvozo.kadastr.core.models;

/**
 * Version of one settings document: name is main, dictionary, identify or alert.
 */
public class Version {

    private String name;

    private int version;

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
