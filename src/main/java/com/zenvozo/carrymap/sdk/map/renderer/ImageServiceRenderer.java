package com.zenvozo.carrymap.sdk.map.renderer;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.service.ImageService;

import java.util.List;

/**
 * Requests one image of the view from an image service after each move.
 */
public class ImageServiceRenderer extends MapViewRenderer {
    public ImageServiceRenderer(ImageService service, MapController mapController, FadeoutModel fadeoutModel) {
        super("ImageServiceRenderer", service, mapController);
        Native.ObjectSet(getHandle(), "FadeoutModel", fadeoutModel);
    }

    /**
     * In tracking mode the image follows the moving view.
     */
    public void setTrackingMode(boolean mode) {
        Native.ObjectSet(getHandle(), "TrackingMode", mode);
    }

    public void setVisibleLayersIds(List<Integer> ids) {
        Native.ObjectSet(getHandle(), "VisibleLayersIds", ids);
        invalidate();
    }
}
