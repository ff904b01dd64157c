package com.zenvozo.carrymap.sdk.map.service;

/**
 * An online service that must connect before use.
 */
public interface IConnectableOnlineService extends IOnlineService {
    boolean connect();
}
