/*
 * Requests from the image service chosen by the cadastre type a raster of one highlighted object
 * over the given extent, then vectorizes it into a geometry placed on that extent. Null comes back
 * when the extent is null, the service does not connect, the type has no highlight model, or no
 * image arrives.
 */
package com.zenvozo.kadastr.core.manager;

import android.graphics.Bitmap;

import com.zenvozo.carrymap.sdk.common.TrackCancel;
import com.zenvozo.carrymap.sdk.drawing.Vectorize;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.services.ags.image.AGSImageService;
import com.zenvozo.carrymap.sdk.util.SDKUtils;
import com.zenvozo.kadastr.core.models.identify.compounds.Extent;
import com.zenvozo.kadastr.core.models.identify.info.HighlightModel;
import com.zenvozo.kadastr.core.utils.FeatureParser;
import com.zenvozo.kadastr.core.utils.MapServiceParser;

import java.util.HashMap;

public class GeometryLoader
{
    public static Geometry getGeometry(String cadastreNumber, String cadastreType, Extent extent, TrackCancel cancel) throws Exception
    {
        SDKUtils.assertUiThread();

        if (extent == null)
            return null;

        AGSImageService service = new AGSImageService(FeatureParser.getSelectionMapServiceByFeatureType(cadastreType));
        if (service.connect() == false)
            return null;

        SpatialReference sr = new SpatialReference(MapServiceParser.getSpatialReference());

        HighlightModel highlightModel = HighlightModel.Companion.get(cadastreType);
		if(highlightModel == null)
			return null;
		
        int[] layers = highlightModel.getLayerIdsArray();
        // Layer definitions are built from the cadastre number, so the image shows only that
        // object.
        HashMap<Integer, String> layerDefs = highlightModel.getLayerDefs(cadastreNumber);

        Envelope request = new Envelope(extent.getXmin(),
                extent.getYmin(),
                extent.getXmax(),
                extent.getYmax(),
                sr
        );

        double width = extent.getXmax() - extent.getXmin();
        double height = extent.getYmax() - extent.getYmin();

        // The shorter side gets 500 pixels and the longer side keeps the aspect ratio. For
        // example, width 2000 and height 1000 give 1000x500, while equal sides take the else
        // branch and give 500x500.
        int imageWidth = 500;
        int imageHeight;

        if (width > height)
        {
            imageHeight = imageWidth;
            imageWidth = (int)(width * imageWidth / height);
        }
        else
            imageHeight = (int)(height * imageWidth / width);

        // Without a caller token a fresh one is used, so the request cannot be cancelled from
        // outside.
        if (cancel == null)
            cancel = new TrackCancel();

        Bitmap bitmap = null;
        // Request failures are caught, leaving the bitmap null so the method returns null.
        try { bitmap = service.requestImage(request, sr, imageWidth, imageHeight, MapServiceParser.getTileDpi(), layers, layerDefs, null, cancel); }
        catch (Exception e) { };

        Geometry geometry = null;
        if(bitmap != null) {
            // The bitmap's pixels are mapped back onto the extent corners in the service spatial
            // reference.
            geometry = Vectorize.vectorize(bitmap, extent.getXmin(), extent.getYmin(), extent.getXmax(), extent.getYmax(), sr);
        }
        return geometry;
    }

    private GeometryLoader() { }
}
