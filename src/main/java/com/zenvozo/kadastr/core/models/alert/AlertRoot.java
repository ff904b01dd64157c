package com.zenvozo.kadastr.core.models.alert;

import java.util.ArrayList;

/**
 * Gson model of the server's alert list; version must equal the advertised "alert" version.
 */
public class AlertRoot {

    private Integer version;

    private ArrayList<Alert> alerts;

    public Integer getVersion() {
        return version;
    }

    public ArrayList<Alert> getAlerts() {
        return alerts;
    }
}
