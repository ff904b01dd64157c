/*
 * Java side of a native ArcGIS image service, addressed by the native handle created in the
 * constructor. connect sends the stored url to native code, and setToken passes a token with its
 * expiry. setRenderer stores the renderer and, when an AGS client is present, sets the renderer's
 * visible layers from the layers marked visible by default. Credentials, certificates and headers
 * go through an OnlineService built on the same handle.
 */
package com.zenvozo.carrymap.sdk.services.ags.image;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.map.renderer.ImageServiceRenderer;
import com.zenvozo.carrymap.sdk.map.service.IConnectableOnlineService;
import com.zenvozo.carrymap.sdk.map.service.ImageService;
import com.zenvozo.carrymap.sdk.map.service.OnlineService;
import com.zenvozo.carrymap.sdk.services.ags.AGS;
import com.zenvozo.carrymap.sdk.services.ags.model.data.LayerInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class AGSImageService extends ImageService implements IConnectableOnlineService
{
    private String url;
    private ImageServiceRenderer renderer;
    private AGS ags;

    /**
     * Field initializers run after the superclass constructor, so getHandle() already returns the
     * handle created in the constructor.
     */
    private OnlineService onlineService = new OnlineService(getHandle());

    public AGSImageService(String url)
    {
        this(url,null);
    }

    public AGSImageService(String url, AGS ags) {
        super(Native.AGSImageServiceCreate());
        this.url=url;
        this.ags=ags;
    }


    @Override
    public boolean connect()
    {
        return Native.AGSImageServiceConnect(getHandle(), url);
    }


    public void setToken(String token, Calendar expiration)
    {
        Native.AGSImageServiceSetToken(getHandle(), token, expiration);
    }

    public void setRenderer(ImageServiceRenderer renderer) {
        this.renderer = renderer;
        // For example, layers 0, 1, 2 with only 1 visible by default give the renderer [1];
        // without an AGS client the renderer's visible layers are left as they are.
        if (ags!=null) {
            List<Integer> visibleLayers=new ArrayList<Integer>();
            List<LayerInfo> layersInfo=ags.getData().getLayersInfo();
            for(LayerInfo info:layersInfo)
            {
                if (info.getDefaultVisible())
                    visibleLayers.add(info.getId());
            }
            this.renderer.setVisibleLayersIds(visibleLayers);
        }

    }

    protected ImageServiceRenderer getRenderer() {
        return renderer;
    }


    @Override
    public void setHttpCredentials(String username, String password) {
        this.onlineService.setHttpCredentials(username,password);
    }

    @Override
    public void addCert(byte[] bytes) {
        this.onlineService.addCert(bytes);
    }

    @Override
    public void setCustomHeader(String key, String value) {
        this.onlineService.setCustomHeader(key,value);
    }
}
