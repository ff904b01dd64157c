package com.zenvozo.carrymap.sdk.map.service;

/**
 * A service reached over HTTP.
 */
public interface IOnlineService {
    void setHttpCredentials(String username, String password);

    void addCert(byte[] cert);

    void setCustomHeader(String name, String value);
}
