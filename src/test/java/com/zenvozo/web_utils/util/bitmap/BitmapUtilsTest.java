package com.zenvozo.web_utils.util.bitmap;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** A sampled decode of an image file read as a plain stream: 400x200 into 100x50 takes every second pixel. */
@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    @Test
    public void aFileStreamDecodesSampled() throws Exception {
        File file = File.createTempFile("image", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Bitmap bitmap = BitmapUtils.decodeSampled(new FileInputStream(file), new BitmapSize(100, 50));

        assertEquals(200, bitmap.getWidth());
    }
}
