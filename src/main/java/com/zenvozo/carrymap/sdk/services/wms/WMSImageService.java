/*
 * Java side of a native WMS image service. Credentials and header pairs can be stored with chained
 * setters and are applied to the OnlineService only when connect is called, just before the native
 * connect. The IOnlineService methods instead act on the OnlineService right away.
 */
package com.zenvozo.carrymap.sdk.services.wms;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.map.service.IOnlineService;
import com.zenvozo.carrymap.sdk.map.service.ImageService;
import com.zenvozo.carrymap.sdk.map.service.OnlineService;

public class WMSImageService extends ImageService implements IOnlineService {

    /**
     * Held until connect; setting them after connect has no effect unless connect runs again.
     */
    private String user, password;
    private String[] headerNames, headerValues;

    private OnlineService onlineService;
    public WMSImageService(){
        // The protected constructor already builds an OnlineService; this line sets the field
        // again to a new one on the same handle.
        this(Native.WmsImageServiceCreate());
        this.onlineService = new OnlineService(getHandle());
    }

    protected WMSImageService(long handle) {
        super(handle);
        this.onlineService = new OnlineService(handle);
    }

    public WMSImageService setUserPassword(String _user, String _password) {
        user = _user;
        password = _password;
        return this;
    }

    public WMSImageService setHeaderNames(String[]_names, String[] _values ) {
        headerNames = _names;
        headerValues = _values;
        return this;
    }

    public boolean connect(String source) {
        // Both values must be non-null, or no credentials are sent.
        if (user != null && password != null)
            onlineService.setHttpCredentials(user,password);

        // Headers are applied only when both arrays exist and have the same length; for example
        // two names with one value set no header at all.
        if (headerNames != null && headerValues != null
            && headerNames.length == headerValues.length)
        {
            for(int i = 0; i < headerNames.length; ++i)
                onlineService.setCustomHeader(headerNames[i],headerValues[i]);
        }
        return Native.WmsImageServiceConnect(getHandle(), source);
    }
    @Override
    public void setHttpCredentials(String user, String password) {
        onlineService.setHttpCredentials(user,password);
    }

    @Override
    public void addCert(byte[] cert) {
        onlineService.addCert(cert);
    }

    @Override
    public void setCustomHeader(String name, String value) {
        onlineService.setCustomHeader(name,value);
    }
}
