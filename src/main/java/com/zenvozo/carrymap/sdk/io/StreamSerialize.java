package com.zenvozo.carrymap.sdk.io;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.RCNativeObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A native object that can be read from a stream.
 */
public abstract class StreamSerialize extends RCNativeObject {
    protected StreamSerialize(long handle) {
        super(handle);
    }

    /**
     * Reads the whole stream and keeps its bytes as the object's stored form.
     */
    public void load(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        Native.ObjectSet(getHandle(), "Stream", out.toByteArray());
    }
}
