/*
 * One blocking helper does every request, returning parsed JSON or null. connect keeps the service
 * JSON, loadInfo turns its layers array into LayerInfo objects, and obtainLegend fetches the
 * legend separately; loadInfo before a successful connect leaves the list empty.
 */
package com.zenvozo.carrymap.sdk.services.ags;

import com.zenvozo.carrymap.sdk.http.HTTPStatistics;
import com.zenvozo.carrymap.sdk.services.ags.model.data.LayerInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The metadata of an ArcGIS REST map service: the service JSON (<url>?f=json), its layers, and
 * its legend (<url>/legend?f=json). Each request is counted in HTTPStatistics.
 */
public class AGS {
    /**
     * Connecting and each read may each wait up to 15 s.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Headers sent to a service: before connecting and once connected.
     */
    public static class CustomHTTPHeaders implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Both maps are public and start empty, so callers fill them directly.
         */
        public Map<String, String> beforeConnect = new HashMap<>();
        public Map<String, String> afterConnect = new HashMap<>();
    }

    public interface ICustomHeadersSupport {
        void setCustomHeaders(CustomHTTPHeaders headers);
    }

    /**
     * What was read of the service.
     */
    public static class Data {
        private final List<LayerInfo> layersInfo = new ArrayList<>();
        private JSONObject legend;

        public List<LayerInfo> getLayersInfo() {
            return layersInfo;
        }
    }

    private final String url;
    private final Data data = new Data();
    private JSONObject info;

    public AGS(String url) {
        this.url = url;
    }

    public Data getData() {
        return data;
    }

    /**
     * Reads the service JSON; false when it cannot be read or is an error answer.
     */
    public boolean connect() {
        // Each call replaces info, with null on failure, so a failed reconnect discards metadata
        // read earlier.
        info = get(url + "?f=json");
        return info != null;
    }

    /**
     * Takes the layers from the service JSON.
     */
    public void loadInfo() {
        // Cleared first, so repeated calls rebuild the list rather than append to it.
        data.layersInfo.clear();
        JSONArray layers = info == null ? null : info.optJSONArray("layers");
        for (int i = 0; layers != null && i < layers.length(); i++) {
            data.layersInfo.add(new LayerInfo(layers.optJSONObject(i)));
        }
    }

    public void obtainLegend() {
        data.legend = get(url + "/legend?f=json");
    }

    private static JSONObject get(String address) {
        String host = null;
        try {
            URL u = new URL(address);
            host = u.getHost();
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try {
                // Any status other than 200 is counted as an error without reading the body.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    HTTPStatistics.count(host, HTTPStatistics.Flag.ERROR);
                    return null;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8 whatever charset it declares; a body that is not a
                // JSON object throws and is counted as an error below.
                JSONObject json = new JSONObject(out.toString("UTF-8"));
                // A 200 answer holding an "error" key counts as an error and is returned as null.
                HTTPStatistics.count(host, json.has("error") ? HTTPStatistics.Flag.ERROR : HTTPStatistics.Flag.OK);
                return json.has("error") ? null : json;
            } finally {
                // Runs on every path once the connection is open, including the early return and
                // exceptions.
                connection.disconnect();
            }
        } catch (SocketTimeoutException e) {
            HTTPStatistics.count(host, HTTPStatistics.Flag.TIMEOUT);
        } catch (Exception e) {
            // host is still null when the address fails to parse, and then nothing is counted.
            if (host != null) {
                HTTPStatistics.count(host, HTTPStatistics.Flag.ERROR);
            }
        }
        return null;
    }
}
