package com.zenvozo.carrymap.sdk.map.service

import com.zenvozo.carrymap.sdk.services.ags.AGS

/**
 * Connecting online services with custom HTTP headers.
 */
class OnlineUtils {
    companion object {
        /**
         * Sets the before-connect headers, connects, and on success sets the after-connect ones.
         */
        fun connectWithHeaders(service: IConnectableOnlineService, headers: AGS.CustomHTTPHeaders?): Boolean {
            headers?.beforeConnect?.forEach { (name, value) -> service.setCustomHeader(name, value) }
            val connected = service.connect()
            if (connected) {
                headers?.afterConnect?.forEach { (name, value) -> service.setCustomHeader(name, value) }
            }
            return connected
        }
    }
}
