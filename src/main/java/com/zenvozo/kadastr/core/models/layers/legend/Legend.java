package com.zenvozo.kadastr.core.models.layers.legend;

import android.graphics.Bitmap;

/**
 * A legend entry of a map service's legend (label, base64 PNG imageData), or one drawn by the app
 * (image).
 */
public class Legend {

    private String label;

    private String imageData;

    private transient Bitmap image;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getImageData() {
        return imageData;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
