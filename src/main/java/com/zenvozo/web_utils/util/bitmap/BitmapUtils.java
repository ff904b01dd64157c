/*
 * Decodes bitmaps from Base64 text, resources, files and streams, and inspects their pixels. The
 * sampled decoders make two passes: a bounds-only decode reads the image size, calculateScaleRatio
 * picks a power-of-two inSampleSize from it, and a second decode loads the reduced pixels. isEmpty
 * and getCroppedImage both compare pixels with equalsColor, which measures an ARGB distance scaled
 * to the range 0 to 1 and accepts it when it is within the tolerance.
 */
package com.zenvozo.web_utils.util.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.zenvozo.ade.core.httpmanagerutils.util.code.Reduction;
import com.zenvozo.ade.core.httpmanagerutils.util.stream.StreamUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public class BitmapUtils {
    private BitmapUtils() {
    }

    /** Decodes an image given as Base64 text. */
    public static Bitmap decodeBase64(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap decodeSampled(Resources res, int resId, BitmapSize size) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; the flag is
        // cleared before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateScaleRatio(options, size);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap decodeSampled(File file, BitmapSize size) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            options.inSampleSize = calculateScaleRatio(options, size);

            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap decodeSampled(InputStream stream, BitmapSize size) {
        try {
            // The second pass needs the stream back at its start, so it is marked there, buffered
            // first when it cannot mark itself.
            if (!stream.markSupported()) {
                stream = new BufferedInputStream(stream);
            }
            // The mark limit of Integer.MAX_VALUE keeps the mark valid however many bytes the
            // bounds pass reads, at the cost of buffering all of them.
            stream.mark(Integer.MAX_VALUE);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);

            options.inSampleSize = calculateScaleRatio(options, size);

            // The stream is closed in every case.
            stream.reset();

            // Second pass reads from the rewound stream, this time with the computed sample size.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeStream(stream, null, options);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the buffered wrapper when one was made, which also covers the stream it
            // wraps.
            StreamUtils.close(stream);
        }
    }

    /**
     * Only the bounds pass is run, so the result is ready for a full decode. Because the stream is
     * read and then closed, the caller has to decode from a new stream.
     */
    public static BitmapFactory.Options getDecodeSampledOptions(InputStream stream, BitmapSize size) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);

            options.inSampleSize = calculateScaleRatio(options, size);

            options.inJustDecodeBounds = false;
            return options;
        } finally {
            StreamUtils.close(stream);
        }
    }

    /**
     * Doubles the ratio while both half dimensions divided by it still exceed the target. For
     * 4000x3000 against 1000x1000: the halves are 2000 and 1500; at ratio 1 both exceed 1000, so
     * it becomes 2; at ratio 2, 1500/2 = 750 does not, so 2 is returned and the decode is
     * 2000x1500. An image not larger than the target in either dimension gets 1.
     */
    public static int calculateScaleRatio(BitmapFactory.Options options, BitmapSize size) {
        final int REQUIRED_HEIGHT = size.getHeight();
        final int REQUIRED_WIDTH = size.getWidth();
        // Real image dimension
        final int height = options.outHeight;
        final int width = options.outWidth;
        int scaleRatio = 1;
        if (height > REQUIRED_HEIGHT || width > REQUIRED_WIDTH) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2
            while ((halfHeight / scaleRatio) > REQUIRED_HEIGHT && (halfWidth / scaleRatio) > REQUIRED_WIDTH) {
                scaleRatio *= 2;
            }
        }
        return scaleRatio;
    }

    /**
     * A null image counts as empty. Otherwise the result is true only when every pixel that is not
     * fully transparent lies within the tolerance of the given color. The set means each distinct
     * color value is compared once.
     */
    public static boolean isEmpty(Bitmap image, int pixel, double tolerance) {
        if (image == null) return true;
        int[] allpixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(allpixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        Set<Integer> allColors = new HashSet<>(Reduction.asList(allpixels));
        for (int c : allColors) {
            boolean isAlpha = (c & 0xff000000) == 0;   //is totally transparent
            if (!isAlpha) {  //if not transparent, it must match the given color
                if (!equalsColor(pixel, c, tolerance)) return false;
            }
        }
        return true;
    }

    /**
     * Finds the bounding box of pixels that differ from the color beyond the tolerance. For
     * differing pixels at (2,3) and (5,7), the crop spans x 2 to 5 and y 3 to 7, giving 4x5. If
     * nothing differs, src is returned as is.
     */
    public static Bitmap getCroppedImage(Bitmap src, int color, double tolerance) {
        int width = src.getWidth();
        int height = src.getHeight();
        boolean find = false;
        int lowestX = Integer.MAX_VALUE;
        int lowestY = Integer.MAX_VALUE;
        int highestX = -1;
        int highestY = -1;

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int pixel = src.getPixel(j, i);
                if (!equalsColor(color, pixel, tolerance)) {
                    find = true;
                    if (j < lowestX) lowestX = j;
                    if (i < lowestY) lowestY = i;
                    if (j > highestX) highestX = j;
                    if (i > highestY) highestY = i;
                }
            }
        }
        if (find) {
            Bitmap img = Bitmap.createBitmap(src, lowestX, lowestY, highestX - lowestX + 1, highestY - lowestY + 1);
            // createBitmap can return src itself when the box covers the whole image, so src is
            // recycled only when a new bitmap was made; after that the caller must not use src.
            if (src != img) {
                src.recycle();
            }
            return img;
        }
        return src;
    }

    private static boolean equalsColor(int color1, int color2, double tolerance) {
        if (color1 == color2) return true;
        // The unsigned shift keeps the alpha byte from becoming negative through sign extension.
        int ca = ((color1 & 0xff000000) >>> 24) - ((color2 & 0xff000000) >>> 24);
        int cr = ((color1 & 0x00ff0000) >>> 16) - ((color2 & 0x00ff0000) >>> 16);
        int cg = ((color1 & 0x0000ff00) >>> 8) - ((color2 & 0x0000ff00) >>> 8);
        int cb = ((color1 & 0x000000ff) - (color2 & 0x000000ff));

        // Each channel difference is at most 255, so the largest distance is sqrt(4 * 255^2) =
        // 510, and dividing by 510 maps it to 0 through 1. A red-only difference of 51 gives 0.1.
        double distance = Math.sqrt(ca * ca + cr * cr + cg * cg + cb * cb) / 510.0;
        return distance <= tolerance;
    }
}
