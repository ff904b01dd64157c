/*
 * Part of the stand-in server (see StubServer): the cadastral servers. It answers the public
 * cadastral map's identify by point, search, full info and its map services' legend and layer
 * metadata and their export of the objects that a where clause selects, and the object info by
 * number of the app's own service, all computed from its data file stubserver/cadastre.json:
 * objects with Web Mercator polygons (and flats without), and the layers of each map service.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class CadastreService implements Service {

    private final JsonObject data = new JsonParser().parse(new InputStreamReader(CadastreService.class.getResourceAsStream("cadastre.json"), StandardCharsets.UTF_8)).getAsJsonObject();

    /** While set, the cadastral servers answer every request with an error (HTTP 500). */
    public volatile boolean failing;

    @Override
    public Answer answer(StubServer server, String method, String path, Map<String, String> query, String body) {
        if (failing) {
            return Answer.json(500, "{}");
        }
        if (path.startsWith("/api/features/")) {
            // "{type}" or "{type}/" lists (identify when a tolerance is given, else search); "{type}/{id}" is the full info.
            String[] parts = path.substring(14).split("/");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement element : data.getAsJsonArray("objects")) {
                JsonObject object = element.getAsJsonObject();
                if (object.get("type").getAsString().equals(parts[0]) && (parts.length > 1 ? parts[1].equals(attr(object, "id")) || parts[1].equals(number(object)) : matches(object, query))) {
                    found.add(object);
                }
            }
            if (parts.length > 1) {
                return found.isEmpty() ? Answer.json(404, "{}") : Answer.json(200, "{\"feature\":" + feature(found.get(0), true) + "}");
            }
            int skip = Integer.parseInt(query.getOrDefault("skip", "0"));
            JsonArray page = new JsonArray();
            for (int i = skip; i < found.size() && i < skip + Integer.parseInt(query.getOrDefault("limit", "10")); i++) {
                page.add(feature(found.get(i), false));
            }
            return Answer.json(200, query.containsKey("tolerance") ? "{\"results\":" + page + "}" : "{\"features\":" + page + ",\"total\":" + found.size() + "}");
        }
        if (path.startsWith("/api/info/")) {
            for (JsonElement element : data.getAsJsonArray("objects")) {
                JsonObject object = element.getAsJsonObject(), info = new JsonObject();
                if (number(object).equals(path.substring(10))) {
                    JsonElement type = data.getAsJsonObject("types").get(object.get("type").getAsString());
                    info.add("type", type == null ? object.get("type") : type);
                    info.addProperty("cadastral_number", number(object));
                    JsonArray values = new JsonArray();
                    for (Map.Entry<String, JsonElement> label : data.getAsJsonObject("kru").entrySet()) {
                        JsonObject value = new JsonObject();
                        value.addProperty("key", label.getKey());
                        value.add("label", label.getValue());
                        value.add("value", object.getAsJsonObject("attrs").get(label.getKey()));
                        if (!value.get("value").isJsonNull()) {
                            values.add(value);
                        }
                    }
                    info.add("values", values);
                    return Answer.json(200, info.toString());
                }
            }
            return Answer.json(404, "{}");
        }
        if (path.endsWith("/MapServer/export")) {
            return export(query);
        }
        for (Map.Entry<String, JsonElement> service : data.getAsJsonObject("services").entrySet()) {
            boolean legend = path.equals(service.getKey() + "/legend");
            // The legend is answered whatever f asks. For f=json on the service itself, only the
            // layers array is given, with none of the service-wide fields (such as spatial
            // reference, extents and version) that ArcGIS sends there.
            if (legend || path.equals(service.getKey()) && "json".equals(query.get("f"))) {
                JsonArray layers = new JsonArray();
                for (JsonElement element : service.getValue().getAsJsonArray()) {
                    JsonObject layer = element.getAsJsonObject(), out = new JsonObject();
                    out.add(legend ? "layerId" : "id", layer.get("id"));
                    out.add(legend ? "layerName" : "name", layer.get("name"));
                    out.add("minScale", layer.get("minScale"));
                    out.add("maxScale", layer.get("maxScale"));
                    if (!legend) {
                        out.addProperty("parentLayerId", -1);
                        out.addProperty("defaultVisibility", true);
                    }
                    JsonArray items = new JsonArray();
                    for (Map.Entry<String, JsonElement> item : layer.getAsJsonObject("legend").entrySet()) {
                        JsonObject legendItem = new JsonObject();
                        legendItem.addProperty("label", item.getKey());
                        // Each legend item has only label, imageData and contentType; the url,
                        // width and height that ArcGIS also gives each item are left out.
                        legendItem.addProperty("imageData", png(Integer.parseInt(item.getValue().getAsString().substring(1), 16)));
                        legendItem.addProperty("contentType", "image/png");
                        items.add(legendItem);
                    }
                    if (legend) {
                        out.add("legend", items);
                    }
                    layers.add(out);
                }
                return Answer.json(200, "{\"layers\":" + layers + "}");
            }
        }
        return null;
    }

    /** An identify ("text" = "lat+lon" in degrees, or "y+x" in metres, within "tolerance" metres) or a search (a number or id, a number prefix ending in "*", or address words). */
    private static boolean matches(JsonObject object, Map<String, String> query) {
        String text = query.getOrDefault("text", "").trim().toLowerCase();
        if (query.containsKey("tolerance")) {
            String[] yx = text.split("[+ ]+");
            double y = Double.parseDouble(yx[0]), x = Double.parseDouble(yx[1]), t = Double.parseDouble(query.get("tolerance"));
            if (Math.abs(x) <= 180 && Math.abs(y) <= 90) {
                x = Math.toRadians(x) * 6378137;
                y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(y) / 2)) * 6378137;
            }
            return object.has("polygon") && (inside(object, x, y) || inside(object, x - t, y) || inside(object, x + t, y) || inside(object, x, y - t) || inside(object, x, y + t));
        }
        if (text.endsWith("*")) {
            return number(object).startsWith(text.substring(0, text.length() - 1));
        }
        if (text.matches("[\\d:.]*")) {
            return number(object).equals(text) || attr(object, "id").equals(text);
        }
        List<String> words = Arrays.asList((attr(object, "address") + " " + attr(object, "name")).toLowerCase().split("[\\s,.]+"));
        return Arrays.stream(text.split("[\\s,.]+")).allMatch(word -> words.stream().anyMatch(w -> w.startsWith(word)));
    }

    /** Even-odd rule: a ray from the point to +x crosses the polygon's edges an odd number of times. */
    private static boolean inside(JsonObject object, double x, double y) {
        JsonArray polygon = object.getAsJsonArray("polygon");
        boolean in = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            JsonArray a = polygon.get(i).getAsJsonArray(), b = polygon.get(j).getAsJsonArray();
            double ax = a.get(0).getAsDouble(), ay = a.get(1).getAsDouble(), bx = b.get(0).getAsDouble(), by = b.get(1).getAsDouble();
            if ((ay > y) != (by > y) && x < ax + (y - ay) * (bx - ax) / (by - ay)) {
                in = !in;
            }
        }
        return in;
    }

    /** The polygon's extent: xmin, ymin, xmax, ymax. */
    private static double[] box(JsonObject object) {
        double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (JsonElement point : object.getAsJsonArray("polygon")) {
            for (int k = 0; k < 4; k++) {
                double v = point.getAsJsonArray().get(k % 2).getAsDouble();
                box[k] = k < 2 ? Math.min(box[k], v) : Math.max(box[k], v);
            }
        }
        return box;
    }

    /** The object as the map's Feature JSON: its type, extent and centre from its polygon, its attrs and, for the full info, its stat (how many smaller objects of each type have their centre inside it). */
    private JsonObject feature(JsonObject object, boolean full) {
        double[] box = box(object);
        JsonObject feature = new JsonObject(), extent = new JsonObject(), center = new JsonObject(), stat = new JsonObject();
        feature.add("type", object.get("type"));
        extent.addProperty("xmin", box[0]);
        extent.addProperty("ymin", box[1]);
        extent.addProperty("xmax", box[2]);
        extent.addProperty("ymax", box[3]);
        feature.add("extent", extent);
        center.addProperty("x", (box[0] + box[2]) / 2);
        center.addProperty("y", (box[1] + box[3]) / 2);
        feature.add("center", center);
        feature.add("attrs", object.get("attrs"));
        if (!full) {
            return feature;
        }
        for (JsonElement element : data.getAsJsonArray("objects")) {
            JsonObject other = element.getAsJsonObject();
            double[] b = other.has("polygon") ? box(other) : null;
            if (b != null && (b[2] - b[0]) * (b[3] - b[1]) < (box[2] - box[0]) * (box[3] - box[1]) && inside(object, (b[0] + b[2]) / 2, (b[1] + b[3]) / 2)) {
                String type = data.getAsJsonObject("types").get(other.get("type").getAsString()).getAsString();
                stat.addProperty(type, (stat.has(type) ? stat.get(type).getAsInt() : 0) + 1);
            }
        }
        feature.add("stat", stat);
        return feature;
    }

    private static String attr(JsonObject object, String name) {
        JsonElement value = object.getAsJsonObject("attrs").get(name);
        return value == null ? "" : value.getAsString();
    }

    /** The cadastral number: "cn", or "id" for the zones, which have none. */
    private static String number(JsonObject object) {
        return object.getAsJsonObject("attrs").has("cn") ? attr(object, "cn") : attr(object, "id");
    }

    /**
     * A map service's export: a transparent PNG of the requested size and extent ("bbox", in the
     * objects' Web Mercator), on which each object that a shown layer's where clause (ID = '...')
     * selects is filled in that layer's colour, the first layer on top.
     */
    private Answer export(Map<String, String> query) {
        // Reads "layers" only in the show: form; an ArcGIS map service also takes hide:, include:
        // and exclude:. Of the export's parameters, only bbox, size, layers and layerDefs are read
        // here, so format, transparent, dpi, the spatial references and f change nothing. The
        // answer is always the PNG bytes themselves, as ArcGIS sends for f=image, where ArcGIS
        // answers f=json with a JSON that points to the image instead.
        String[] bbox = query.get("bbox").split(","), size = query.get("size").split(","), shown = query.getOrDefault("layers", "show:").substring(5).split(",");
        double xmin = Double.parseDouble(bbox[0]), ymin = Double.parseDouble(bbox[1]), xmax = Double.parseDouble(bbox[2]), ymax = Double.parseDouble(bbox[3]);
        int width = Integer.parseInt(size[0]), height = Integer.parseInt(size[1]);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        // Takes layerDefs only as a JSON object and draws only what a clause of the exact form ID
        // = '...' selects; ArcGIS also accepts the "layerId:clause;layerId:clause" text form and
        // any where clause.
        JsonObject defs = new JsonParser().parse(query.getOrDefault("layerDefs", "{}")).getAsJsonObject();
        for (int i = shown.length - 1; i >= 0; i--) {
            Matcher where = Pattern.compile("ID = '(.*)'").matcher(defs.has(shown[i]) ? defs.get(shown[i]).getAsString() : "");
            String id = where.matches() ? where.group(1) : null;
            graphics.setColor(Color.getHSBColor(Integer.parseInt(shown[i]) / 8f, 0.8f, 0.8f));
            for (JsonElement element : data.getAsJsonArray("objects")) {
                JsonObject object = element.getAsJsonObject();
                if (object.has("polygon") && attr(object, "id").equals(id)) {
                    Path2D.Double shape = new Path2D.Double();
                    for (JsonElement point : object.getAsJsonArray("polygon")) {
                        double x = (point.getAsJsonArray().get(0).getAsDouble() - xmin) * width / (xmax - xmin), y = (ymax - point.getAsJsonArray().get(1).getAsDouble()) * height / (ymax - ymin);
                        if (shape.getCurrentPoint() == null) {
                            shape.moveTo(x, y);
                        } else {
                            shape.lineTo(x, y);
                        }
                    }
                    graphics.fill(shape);
                }
            }
        }
        graphics.dispose();
        return new Answer(200, "image/png", encode(image));
    }

    /** A 20 px one-colour square as base64 PNG. */
    private static String png(int rgb) {
        BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 400; i++) {
            image.setRGB(i % 20, i / 20, rgb);
        }
        return Base64.getEncoder().encodeToString(encode(image));
    }

    private static byte[] encode(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
