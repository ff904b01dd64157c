package com.zenvozo.kadastr;

import androidx.preference.PreferenceManager;

import com.zenvozo.kadastr.core.Application;
import com.zenvozo.kadastr.core.server.Utilities;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The stand-in server for one test, holding the settings documents that the app ships, with the
 * app's preference, and the JVM's HTTP proxy, pointing every request at it.
 */
public class ServerRule extends ExternalResource {

    public StubServer server;

    @Override
    protected void before() throws Throwable {
        Application app = (Application) RuntimeEnvironment.getApplication();
        server = new StubServer();
        server.publish("main", 1, app.getRawString(R.raw.kadastrru_main));
        server.publish("dictionary", 1, app.getRawString(R.raw.kadastrru_dictionary));
        server.publish("identify", 1, app.getRawString(R.raw.kadastrru_identify));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Utilities.SERVER_URL_KEY, server.url()).commit();
        // what reaches the outside hosts without the app's client (the map SDK, Picasso) comes here too
        String port = server.url().substring(server.url().lastIndexOf(':') + 1);
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
    }

    @Override
    protected void after() {
        server.stop();
    }
}
