package com.zenvozo.kadastr.core.models.alert;

/**
 * One alert: url (relative to the settings URL) gives its what's-new page; the app versions from
 * startVersion to endVersion ("" = open-ended) see it.
 */
public class Alert {

    private String id;

    private String url;

    private String startVersion;

    private String endVersion;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getStartVersion() {
        return startVersion;
    }

    public String getEndVersion() {
        return endVersion;
    }
}
