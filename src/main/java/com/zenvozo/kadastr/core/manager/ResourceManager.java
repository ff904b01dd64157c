/*
 * Reads the version list bundled with the app as a raw resource and parses it with Gson. A failure
 * in opening, reading or parsing gives null.
 */
package com.zenvozo.kadastr.core.manager;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.core.models.SettingsVersion;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class ResourceManager {

    public static SettingsVersion loadSettingsVersion() {
        try {
            InputStream is = ADE.getResources().openRawResource(R.raw.kadastrru);
            final Writer writer = new StringWriter();
            final char[] buffer = new char[1024];
            try {
                final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                // Copies the UTF-8 text in chunks of 1024 chars until read returns -1 at the end
                // of the stream.
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                // The stream is closed even when reading throws, and that exception then goes on
                // to the outer catch.
                is.close();
            }

            return new GsonBuilder().serializeNulls().create().fromJson(writer.toString(), SettingsVersion.class);
        }
        catch (Exception ignored) { }
        return null;
    }

}
