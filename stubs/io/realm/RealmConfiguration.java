// Stand-in for Realm Java's io.realm.RealmConfiguration: a store's file (name in the app's files
// directory) and schema version.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    private final String path;
    private final long schemaVersion;

    private RealmConfiguration(String path, long schemaVersion) {
        this.path = path;
        this.schemaVersion = schemaVersion;
    }

    public String getPath() {
        return path;
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public static class Builder {
        private final File directory = Realm.context.getFilesDir();
        private String name = "default.realm";
        private long schemaVersion;

        /**
         * Takes a null or empty name, which Realm rejects.
         */
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Keeps a negative version, which Realm rejects.
         */
        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(directory, name).getAbsolutePath(), schemaVersion);
        }
    }
}
