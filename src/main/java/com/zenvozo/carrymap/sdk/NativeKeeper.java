package com.zenvozo.carrymap.sdk;

import java.io.File;
import java.io.Serializable;
import java.util.UUID;

/**
 * Keeps a value in the SDK object table under a UUID. Only the UUID is serialized, so a copy that
 * went through a Bundle reaches the same value and is equal to the original.
 */
public class NativeKeeper<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String PREFIX = "keeper-";

    private final String uuid = UUID.randomUUID().toString();

    public NativeKeeper(T value) {
        SDK.putObject(uuid, value);
    }

    @SuppressWarnings("unchecked")
    public T get() {
        return (T) SDK.getObject(uuid);
    }

    public boolean isDispose() {
        return !SDK.containsObject(uuid);
    }

    public void dispose() {
        SDK.removeObject(uuid);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NativeKeeper && uuid.equals(((NativeKeeper<?>) o).uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    /**
     * Accepts the files that keepers write into the SDK cache directory.
     */
    public static class FileFilter implements java.io.FileFilter {
        @Override
        public boolean accept(File file) {
            return file.getName().startsWith(PREFIX);
        }
    }
}
