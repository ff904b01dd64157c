/*
 * Stand-in for the Google Drive v3 API (www.googleapis.com/drive/v3/ and /upload/drive/v3/) as the
 * favourites backup (core.server.tasks.GoogleDriveSyncTask, through the Drive client) calls it: the
 * files of a space (appDataFolder) listed with the fields asked, a file's content (alt=media), and a
 * file created with its parents or updated by the resumable upload that the Drive client sends (a
 * session started with the metadata, then the content put to the session's Location). It keeps its
 * files in memory.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DriveService implements Service {

    private static final String FILES = "/drive/v3/files", UPLOAD = "/upload/drive/v3/files";

    private static final class DriveFile {
        String id, name;
        List<String> parents = new ArrayList<>();
        byte[] content = new byte[0];
    }

    private final Map<String, DriveFile> files = new LinkedHashMap<>();

    /** Upload sessions by id: the file's id (null for a new file), the metadata sent and the fields asked. */
    private final Map<String, String[]> sessions = new HashMap<>();

    private int next;

    /** Puts a file of this name and content in the app data folder. */
    public synchronized void put(String name, byte[] content) {
        DriveFile file = new DriveFile();
        file.id = "file" + ++next;
        file.name = name;
        file.parents.add("appDataFolder");
        file.content = content;
        files.put(file.id, file);
    }

    /** The content of the file of this name, null when there is none. */
    public synchronized byte[] content(String name) {
        for (DriveFile file : files.values()) {
            if (file.name.equals(name)) {
                return file.content;
            }
        }
        return null;
    }

    @Override
    public synchronized Answer answer(StubServer server, String method, String path, Map<String, String> query, String body) {
        if (method.equals("GET") && path.equals(FILES)) {
            JsonArray list = new JsonArray();
            for (DriveFile file : files.values()) {
                // the app data folder is its own space; the other files are in the space "drive"
                if (file.parents.contains("appDataFolder") == "appDataFolder".equals(query.get("spaces"))) {
                    list.add(describe(file, query.get("fields")));
                }
            }
            JsonObject result = new JsonObject();
            result.add("files", list);
            return Answer.json(200, result.toString());
        }
        if (method.equals("GET") && path.startsWith(FILES + "/")) {
            DriveFile file = files.get(path.substring(FILES.length() + 1));
            if (file == null) {
                return notFound(path);
            }
            return "media".equals(query.get("alt")) ? new Answer(200, "application/octet-stream", file.content)
                    : Answer.json(200, describe(file, query.get("fields")).toString());
        }
        if (!path.startsWith(UPLOAD) || !"resumable".equals(query.get("uploadType"))) {
            return null;
        }
        // The start of a session: POST (an update comes as POST with the method override PATCH)
        // to the files or to one file, with the metadata.
        String id = path.length() > UPLOAD.length() ? path.substring(UPLOAD.length() + 1) : null;
        if (method.equals("POST") && !query.containsKey("upload_id")) {
            if (id != null && !files.containsKey(id)) {
                return notFound(path);
            }
            String session = "upload" + ++next;
            sessions.put(session, new String[]{id, body, query.get("fields")});
            Answer answer = Answer.json(200, "{}");
            answer.headers.put("Location", server.url() + path + "?uploadType=resumable&upload_id=" + session);
            return answer;
        }
        String[] session = sessions.remove(query.getOrDefault("upload_id", ""));
        if (!method.equals("PUT") || session == null) {
            return notFound(path);
        }
        DriveFile file = session[0] == null ? new DriveFile() : files.get(session[0]);
        JsonObject metadata = session[1].isEmpty() ? new JsonObject() : new JsonParser().parse(session[1]).getAsJsonObject();
        if (session[0] == null) {
            file.id = "file" + ++next;
            if (metadata.has("parents")) {
                for (JsonElement parent : metadata.getAsJsonArray("parents")) {
                    file.parents.add(parent.getAsString());
                }
            }
            files.put(file.id, file);
        }
        if (metadata.has("name")) {
            file.name = metadata.get("name").getAsString();
        }
        file.content = server.body();
        return Answer.json(200, describe(file, session[2]).toString());
    }

    /** The file's id and name, and its parents, as far as the fields ask for them (all when none are given). */
    private static JsonObject describe(DriveFile file, String fields) {
        List<String> asked = fields == null ? Arrays.asList("id", "name", "parents") : Arrays.asList(fields.split("[^A-Za-z]+"));
        JsonObject json = new JsonObject();
        if (asked.contains("id")) {
            json.addProperty("id", file.id);
        }
        if (asked.contains("name")) {
            json.addProperty("name", file.name);
        }
        if (asked.contains("parents")) {
            JsonArray parents = new JsonArray();
            file.parents.forEach(parents::add);
            json.add("parents", parents);
        }
        return json;
    }

    private static Answer notFound(String path) {
        return Answer.json(404, "{\"error\":{\"code\":404,\"message\":\"Not found: " + path + "\"}}");
    }
}
