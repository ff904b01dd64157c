/*
 * Stand-in for the account server ({host}/egrn/account/, the app's login.service.AccountService) and
 * the questionnaire server ({host}/egrn/questionary): e-mail login by a one-time code put in an
 * outbox instead of mailed, Google login by the sign-in stand-in's token ("token-<e-mail>"), the
 * outside login page (VK, OK, Facebook) that hands back the app link with a code, profiles with
 * their saving and logout, each account's orders with their excerpt files, and the questionnaire
 * with the answers received. It works on its data file stubserver/account.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountService implements Service {

    private static final String BASE = "/egrn/account/";

    /** The app link that completes a login: this prefix and the code. */
    public static final String LINK = "https://com.zenvozo.kadastr.app.link/?authCode=";

    /** Order states from the highest, as the app ranks them (orderlist.entity.getStatus). */
    private static final List<String> RANK = Arrays.asList("Ready", "Error", "InProgress", "Paid", "New");

    private final JsonObject data = new JsonParser().parse(new InputStreamReader(AccountService.class.getResourceAsStream("account.json"), StandardCharsets.UTF_8)).getAsJsonObject();

    /** Accounts by e-mail. */
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();

    /** E-mail by access token, and by login code not yet used. */
    private final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>();

    /** The last code sent to each e-mail address. */
    private final Map<String, String> outbox = new HashMap<>();

    private final List<List<String>> answers = new ArrayList<>();

    private final Random random = new Random();

    public AccountService() {
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            accounts.put(account.get("email").getAsString(), account);
            tokens.put(account.get("token").getAsString(), account.get("email").getAsString());
        }
    }

    /** The login code last sent to this address, null when none. */
    public synchronized String lastCode(String email) {
        return outbox.get(email);
    }

    /** The e-mail of the account that this access token is valid for, null when it is not. */
    public synchronized String account(String token) {
        return tokens.get(token);
    }

    /** The profile as the server holds it (firstName, lastName, email, avatar), null for an unknown e-mail. */
    public synchronized JsonObject profile(String email) {
        return accounts.containsKey(email) ? profile(accounts.get(email)) : null;
    }

    /** Adds an order (the data file's form: uid, creationDate, states, items with "files") to an account. */
    public synchronized void addOrder(String email, String order) {
        orders(accounts.get(email)).add(new JsonParser().parse(order));
    }

    /** The ids of the chosen items of each questionnaire received, in order. */
    public synchronized List<List<String>> questionaryAnswers() {
        return new ArrayList<>(answers);
    }

    @Override
    public synchronized Answer answer(StubServer server, String method, String path, Map<String, String> query, String body) {
        try {
            return route(server, method, path, query, body);
        } catch (JsonParseException | IllegalStateException e) {
            return Answer.json(400, "{\"state\":\"Error\",\"errorCode\":\"BadRequest\"}");
        }
    }

    private Answer route(StubServer server, String method, String path, Map<String, String> query, String body) {
        if (path.equals("/egrn/questionary")) {
            return method.equals("GET") ? Answer.json(200, "{\"content\":" + data.get("questionary") + "}") : questionary(body);
        }
        if (!path.startsWith(BASE)) {
            return null;
        }
        String route = method + " " + path.substring(BASE.length());
        if (route.matches("GET /*auth")) {
            return outsideLogin(query.get("type"));
        }
        if (route.equals("POST auth")) {
            return auth(new JsonParser().parse(body).getAsJsonObject());
        }
        if (route.startsWith("GET files/")) {
            return file(route.substring(10));
        }
        if (!Arrays.asList("GET ", "POST ", "GET logout", "GET orders").contains(route)) {
            return null;
        }
        JsonObject account = accounts.get(tokens.get(query.get("token")));
        if (account == null) {
            return Answer.json(401, "{\"state\":\"Error\",\"errorCode\":\"InvalidToken\"}");
        }
        switch (route) {
            case "GET ":
                return Answer.json(200, profile(account).toString());
            case "POST ":
                return save(account, new JsonParser().parse(body).getAsJsonObject());
            case "GET logout":
                tokens.remove(query.get("token"));
                return Answer.json(200, "{\"state\":\"Succeeded\"}");
            default:
                return orders(server, account, query);
        }
    }

    private Answer auth(JsonObject request) {
        String type = text(request, "type"), target = text(request, "target"), code = text(request, "authCode");
        String email = null;
        if (code != null) {
            email = codes.remove(code);
        } else if ("Email".equals(type) && target != null && target.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            outbox.put(target, code(target));
            return Answer.json(200, "{\"state\":\"Pending\"}");
        } else if ("Google".equals(type) && target != null && target.startsWith("token-")) {
            email = target.substring(6);
        }
        if (email == null) {
            return Answer.json(200, "{\"state\":\"Error\",\"errorCode\":\"InvalidCode\"}");
        }
        if (!accounts.containsKey(email)) {
            JsonObject account = new JsonObject();
            account.addProperty("email", email);
            accounts.put(email, account);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, email);
        return Answer.json(200, "{\"state\":\"Succeeded\",\"accessToken\":\"" + token + "\"}");
    }

    /** The outside provider's login page, as if the user had logged in there: the account linked to that provider. */
    private Answer outsideLogin(String type) {
        for (JsonObject account : accounts.values()) {
            if (account.has("outside") && account.getAsJsonArray("outside").contains(new JsonPrimitive(String.valueOf(type)))) {
                String link = LINK + code(account.get("email").getAsString());
                return new Answer(200, "text/html; charset=utf-8", ("<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + link
                        + "\"></head><body><a href=\"" + link + "\">" + type + "</a></body></html>").getBytes(StandardCharsets.UTF_8));
            }
        }
        return new Answer(400, "text/html; charset=utf-8", "<html><body>No account for this login</body></html>".getBytes(StandardCharsets.UTF_8));
    }

    private String code(String email) {
        String code;
        do {
            code = String.format("%06d", random.nextInt(1000000));
        } while (codes.containsKey(code));
        codes.put(code, email);
        return code;
    }

    private static JsonObject profile(JsonObject account) {
        JsonObject profile = new JsonObject();
        for (String key : new String[]{"firstName", "lastName", "email", "avatar"}) {
            if (account.has(key)) {
                profile.add(key, account.get(key).deepCopy());
            }
        }
        profile.addProperty("state", "Succeeded");
        return profile;
    }

    /** Saves the fields sent (the e-mail stays); an avatar with an empty type deletes it. */
    private Answer save(JsonObject account, JsonObject changes) {
        JsonObject avatar = changes.has("avatar") ? changes.getAsJsonObject("avatar") : null;
        String type = avatar == null ? null : text(avatar, "mimeType");
        if (type != null && !type.isEmpty()) {
            byte[] image;
            try {
                image = Base64.getMimeDecoder().decode(text(avatar, "data"));
            } catch (RuntimeException e) {
                return Answer.json(200, "{\"state\":\"Error\",\"errorCode\":\"UpdateCommon\"}");
            }
            if (image.length == 0 || image.length > data.get("avatarMaxBytes").getAsInt()) {
                return Answer.json(200, "{\"state\":\"Error\",\"errorCode\":\"" + (image.length == 0 ? "UpdateCommon" : "AvatarTooLong") + "\"}");
            }
            avatar.addProperty("data", Base64.getEncoder().encodeToString(image));
            account.add("avatar", avatar);
        } else if (avatar != null) {
            account.remove("avatar");
        }
        for (String key : new String[]{"firstName", "lastName"}) {
            if (changes.has(key)) {
                account.add(key, changes.get(key));
            }
        }
        return Answer.json(200, profile(account).toString());
    }

    /** The newest orders whose status is among "states", at most "limit", after the order "from" when given. */
    private Answer orders(StubServer server, JsonObject account, Map<String, String> query) {
        List<String> states = Arrays.asList(query.getOrDefault("states", String.join(",", RANK)).split(","));
        int limit;
        try {
            limit = Integer.parseInt(query.getOrDefault("limit", "100"));
        } catch (NumberFormatException e) {
            return Answer.json(400, "{\"errorCode\":\"InvalidLimit\"}");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement order : orders(account)) {
            if (states.contains(status(order.getAsJsonObject()))) {
                list.add(order.getAsJsonObject());
            }
        }
        list.sort((a, b) -> b.get("creationDate").getAsString().compareTo(a.get("creationDate").getAsString()));
        int start = 0;
        if (query.containsKey("from")) {
            start = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).get("uid").getAsString().equals(query.get("from"))) {
                    start = "true".equals(query.get("fromIncluded")) ? i : i + 1;
                }
            }
        }
        JsonArray page = new JsonArray();
        for (JsonObject order : list.subList(start, Math.max(start, Math.min(list.size(), start + limit)))) {
            JsonObject copy = order.deepCopy();
            JsonArray items = copy.getAsJsonArray("items");
            for (int i = 0; i < items.size(); i++) {
                JsonObject urls = new JsonObject();
                for (JsonElement ext : files(items.get(i).getAsJsonObject())) {
                    urls.addProperty(ext.getAsString(), server.url() + BASE + "files/" + order.get("uid").getAsString() + "/" + i + "." + ext.getAsString());
                }
                items.get(i).getAsJsonObject().remove("files");
                items.get(i).getAsJsonObject().add("urls", urls);
            }
            page.add(copy);
        }
        JsonObject result = new JsonObject();
        result.add("orders", page);
        return Answer.json(200, result.toString());
    }

    private static JsonArray orders(JsonObject account) {
        if (!account.has("orders")) {
            account.add("orders", new JsonArray());
        }
        return account.getAsJsonArray("orders");
    }

    private static JsonArray files(JsonObject item) {
        return item.has("files") ? item.getAsJsonArray("files") : new JsonArray();
    }

    private static String status(JsonObject order) {
        for (String status : RANK) {
            for (JsonElement state : order.getAsJsonArray("states")) {
                if (status.equals(text(state.getAsJsonObject(), "state"))) {
                    return status;
                }
            }
        }
        return null;
    }

    /** An excerpt file "<uid>/<item index>.<pdf|xml>" of an item that has it. */
    private Answer file(String name) {
        Matcher m = Pattern.compile("(.+)/(\\d{1,4})\\.(pdf|xml)").matcher(name);
        for (JsonObject account : m.matches() ? accounts.values() : new ArrayList<JsonObject>()) {
            for (JsonElement order : orders(account)) {
                JsonArray items = order.getAsJsonObject().getAsJsonArray("items");
                int index = Integer.parseInt(m.group(2));
                if (!order.getAsJsonObject().get("uid").getAsString().equals(m.group(1)) || index >= items.size()
                        || !files(items.get(index).getAsJsonObject()).contains(new JsonPrimitive(m.group(3)))) {
                    continue;
                }
                JsonObject item = items.get(index).getAsJsonObject();
                String title = "Excerpt " + text(item, "excerptType") + " of " + text(item, "cadNum") + ", order " + m.group(1);
                if (m.group(3).equals("xml")) {
                    return new Answer(200, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<excerpt order=\"" + m.group(1) + "\" type=\"" + text(item, "excerptType")
                            + "\" cadNum=\"" + text(item, "cadNum") + "\"><caption>" + text(item, "excerptTypeCaption") + "</caption><address>" + text(item, "address")
                            + "</address></excerpt>\n").getBytes(StandardCharsets.UTF_8));
                }
                return new Answer(200, "application/pdf", pdf(title).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return null;
    }

    /** A one-page PDF showing one line of (ASCII) text. */
    private static String pdf(String text) {
        String stream = "BT /F1 12 Tf 50 800 Td (" + text + ") Tj ET";
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + stream.length() + ">>stream\n" + stream + "\nendstream", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        return pdf + xref.toString() + "trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n" + pdf.length() + "\n%%EOF\n";
    }

    /** The questionnaire sent back: its chosen items' ids are kept. */
    private Answer questionary(String body) {
        List<String> known = new ArrayList<>(), chosen = new ArrayList<>();
        for (JsonElement item : data.getAsJsonObject("questionary").getAsJsonArray("items")) {
            known.add(text(item.getAsJsonObject(), "id"));
        }
        JsonObject content = new JsonParser().parse(body).getAsJsonObject();
        for (JsonElement item : content.has("items") ? content.getAsJsonArray("items") : new JsonArray()) {
            JsonObject answer = item.getAsJsonObject();
            if (answer.has("isSelected") && answer.get("isSelected").getAsBoolean()) {
                chosen.add(text(answer, "id"));
            }
        }
        if (chosen.isEmpty() || !known.containsAll(chosen)) {
            return Answer.json(400, "{\"state\":\"Error\"}");
        }
        answers.add(chosen);
        return Answer.json(200, "{\"state\":\"Succeeded\"}");
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
