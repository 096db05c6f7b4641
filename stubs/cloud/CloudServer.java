/*
 * Stand-in for the cloud service that the kit's cloud client (com.gartaro.mobileappkit.cloud,
 * ICloudAPI) talks to. It is not that service: a small HTTP server on loopback for runs and tests
 * on this machine, plain JDK 17, no dependencies.
 *
 *   java stubs/cloud/CloudServer.java [port]      (default 8090; 0 picks a free port)
 *
 * and point the client at it with ICloudAPI.hostOverride = "http://127.0.0.1:<port>" (or the system
 * property cloud.api.url). The first line printed is "CloudServer listening on http://127.0.0.1:<port>",
 * then one line per request: "<METHOD> <path> -> <status>".
 *
 * Sign-in is a plain stand-in: any authorisation code gives a token pair for one user; a refresh
 * token that it issued gives a new pair (and ends the old one). The file store does the real work,
 * in memory: upload (base64 data, stored decoded), list filtered by type name, update/rename,
 * delete (soft unless permanentlyDelete=true) and download of the raw content at the file's
 * publicUrl. Replies are 200 with {"$metadata", "data", "errors"}, dates "yyyy-MM-dd HH:mm:ss Z";
 * 401 for an unknown access token, 404 for an unknown file, 400 for a bad body.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class CloudServer {

    static final String USER_UID = "stand-in-user";
    static final Map<String, Object> USER = Map.of(
            "uid", USER_UID, "email", "user@localhost", "displayName", "Stand-in User");

    final Map<String, String> accessTokens = new HashMap<>();   // access token -> refresh token
    final Map<String, String> refreshTokens = new HashMap<>();  // refresh token -> access token
    final Map<String, StoredFile> files = new LinkedHashMap<>();

    static class StoredFile {
        String uid, name, description, typeName, createdDate, updatedDate, removeDate;
        byte[] content;
        long version;
        boolean removed;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        CloudServer cloud = new CloudServer();
        server.createContext("/", exchange -> {
            Reply reply;
            try {
                reply = cloud.handle(exchange);
            } catch (Exception e) {
                reply = error(400, e.toString());
            }
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> " + reply.status);
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        });
        server.start();
        System.out.println("CloudServer listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    record Reply(int status, String contentType, byte[] body) { }

    synchronized Reply handle(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] requestBody = exchange.getRequestBody().readAllBytes();

        // Sign-in stand-in
        if (method.equals("POST") && path.equals("/oauth2/token")) {
            Map<?, ?> body = jsonObject(requestBody);
            if (body.get("code") == null) return error(400, "code missing");
            return ok("$metadata", path, method, tokenData(newTokenPair()));
        }
        if (method.equals("POST") && path.equals("/oauth2/token/refresh")) {
            Object refreshToken = jsonObject(requestBody).get("refresh_token");
            String oldAccessToken = refreshTokens.remove(refreshToken);
            if (oldAccessToken == null) return error(401, "unknown refresh token");
            accessTokens.remove(oldAccessToken);
            return ok("$metadata", path, method, tokenData(newTokenPair()));
        }
        if (method.equals("GET") && path.equals("/oauth2/token/signout")) {
            String refreshToken = accessTokens.remove(first(query, "token"));
            if (refreshToken != null) refreshTokens.remove(refreshToken);
            return new Reply(200, "text/plain", "signed out".getBytes(StandardCharsets.UTF_8));
        }

        // Downloads at a file's publicUrl: the raw stored content
        if (method.equals("GET") && path.startsWith("/V2/CFS/Files/") && path.endsWith("/Download")) {
            StoredFile file = files.get(path.substring("/V2/CFS/Files/".length(), path.length() - "/Download".length()));
            if (file == null || file.removed) return error(404, "file not found");
            return new Reply(200, "application/octet-stream", file.content);
        }

        // Everything else needs a valid access token
        String authorisation = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorisation == null || !authorisation.startsWith("Bearer ")
                || !accessTokens.containsKey(authorisation.substring("Bearer ".length()))) {
            return error(401, "not authorised");
        }

        if (method.equals("GET") && path.equals("/V2/")) {
            return ok("$metadata", path, method, Map.of("user", USER));
        }
        if (path.equals("/V2/CFS/Files/") || path.equals("/V2/CFS/Files")) {
            if (method.equals("GET")) {
                boolean includeRemoved = "true".equals(first(query, "isRemove"));
                String ownerUid = first(query, "ownerUid");
                String deepField = first(query, "deepField");
                String deepValue = first(query, "deepValue");
                int limit = first(query, "nLimit") == null ? -1 : Integer.parseInt(first(query, "nLimit"));
                List<Object> list = new ArrayList<>();
                for (StoredFile file : files.values()) {
                    if (file.removed && !includeRemoved) continue;
                    if (ownerUid != null && !ownerUid.equals(USER_UID)) continue;
                    if ("type.typeName".equals(deepField) && deepValue != null && !deepValue.equals(file.typeName)) continue;
                    if (limit >= 0 && list.size() >= limit) break;
                    list.add(fileData(file, exchange));
                }
                return ok("$metadata", path, method, list);
            }
            if (method.equals("POST")) {
                Map<?, ?> body = jsonObject(requestBody);
                if (!(body.get("name") instanceof String name) || !(body.get("type") instanceof String type)
                        || !(body.get("data") instanceof String data) || !"base64".equals(body.get("encoding"))) {
                    return error(400, "name, type, data and encoding base64 needed");
                }
                StoredFile file = new StoredFile();
                file.uid = UUID.randomUUID().toString();
                file.name = name;
                file.typeName = type;
                file.description = body.get("description") instanceof String d ? d : "";
                file.content = Base64.getDecoder().decode(data);
                file.version = 1;
                file.createdDate = file.updatedDate = now();
                files.put(file.uid, file);
                return ok("metadata", path, method, fileData(file, exchange));
            }
        }
        if (path.startsWith("/V2/CFS/Files/")) {
            StoredFile file = files.get(path.substring("/V2/CFS/Files/".length()));
            if (file == null || (file.removed && method.equals("PUT"))) return error(404, "file not found");
            if (method.equals("PUT")) {
                Map<?, ?> body = jsonObject(requestBody);
                if (body.get("name") instanceof String name) file.name = name;
                if (body.get("type") instanceof String type) file.typeName = type;
                if (body.get("data") instanceof String data) {
                    if (!"base64".equals(body.get("encoding"))) return error(400, "encoding base64 needed");
                    file.content = Base64.getDecoder().decode(data);
                }
                file.version++;
                file.updatedDate = now();
                return ok("metadata", path, method, fileData(file, exchange));
            }
            if (method.equals("DELETE")) {
                if ("true".equals(first(query, "permanentlyDelete"))) {
                    files.remove(file.uid);
                } else {
                    file.removed = true;
                    file.removeDate = now();
                }
                return ok("metadata", path, method, fileData(file, exchange));
            }
        }
        return error(404, "no such endpoint");
    }

    String[] newTokenPair() {
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, refreshToken);
        refreshTokens.put(refreshToken, accessToken);
        return new String[] { accessToken, refreshToken };
    }

    static Map<String, Object> tokenData(String[] tokens) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", UUID.randomUUID().toString());
        data.put("userUid", USER_UID);
        data.put("createdDate", now());
        data.put("at", tokens[0]);
        data.put("rt", tokens[1]);
        data.put("exp", 3600);
        return data;
    }

    static Map<String, Object> fileData(StoredFile file, HttpExchange exchange) throws Exception {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("_id", file.uid);
        data.put("description", file.description);
        data.put("createdDate", file.createdDate);
        data.put("updatedDate", file.updatedDate);
        data.put("version", file.version);
        data.put("checksum", md5(file.content));
        data.put("ownerUid", USER_UID);
        data.put("isReferenced", false);
        data.put("isShared", false);
        data.put("removable", true);
        data.put("isRemove", file.removed);
        data.put("removeDate", file.removeDate);
        data.put("fileSize", file.content.length);
        data.put("publicUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/V2/CFS/Files/" + file.uid + "/Download");
        data.put("uid", file.uid);
        data.put("name", file.name);
        data.put("type", Map.of("mimeType", "application/octet-stream", "ext", "", "typeName", file.typeName, "title", file.typeName));
        data.put("sharedTo", List.of());
        data.put("owner", USER);
        data.put("isMine", true);
        return data;
    }

    static Reply ok(String metadataKey, String path, String method, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put(metadataKey, metadata(200, "OK", path, method));
        body.put("data", data);
        body.put("errors", List.of());
        return json(200, body);
    }

    static Reply error(int status, String message) {
        Map<String, Object> err = new LinkedHashMap<>();
        err.put("code", String.valueOf(status));
        err.put("statusCode", status);
        err.put("name", status == 401 ? "Unauthorized" : status == 404 ? "NotFound" : "BadRequest");
        err.put("text", message);
        err.put("message", message);
        err.put("stack", "");
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("$metadata", metadata(status, message, "", ""));
        body.put("data", null);
        body.put("errors", List.of(err));
        return json(status, body);
    }

    static Map<String, Object> metadata(int status, String msg, String resource, String method) {
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("status", status);
        metadata.put("msg", msg);
        metadata.put("resource", resource);
        metadata.put("method", method);
        metadata.put("Environment", "stand-in");
        metadata.put("name", "CloudServer");
        metadata.put("version", "1");
        metadata.put("date", now());
        return metadata;
    }

    static Reply json(int status, Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        return new Reply(status, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static Map<String, List<String>> parseQuery(String rawQuery) {
        Map<String, List<String>> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return query;
    }

    static String first(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        return values == null ? null : values.get(0);
    }

    // --- minimal JSON

    static void writeJson(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof String s) {
            sb.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        } else if (value instanceof Map<?, ?> map) {
            sb.append('{');
            String separator = "";
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                sb.append(separator);
                writeJson(sb, entry.getKey().toString());
                sb.append(':');
                writeJson(sb, entry.getValue());
                separator = ",";
            }
            sb.append('}');
        } else if (value instanceof List<?> list) {
            sb.append('[');
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) sb.append(',');
                writeJson(sb, list.get(i));
            }
            sb.append(']');
        } else {
            sb.append(value); // Number, Boolean
        }
    }

    static Map<?, ?> jsonObject(byte[] body) {
        JsonReader reader = new JsonReader(new String(body, StandardCharsets.UTF_8));
        if (reader.next() instanceof Map<?, ?> map) return map;
        throw new IllegalArgumentException("JSON object expected");
    }

    static class JsonReader {
        final String s;
        int i;

        JsonReader(String s) { this.s = s; }

        Object next() {
            skipSpace();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skipSpace();
                if (s.charAt(i) == '}') { i++; return map; }
                while (true) {
                    skipSpace();
                    String key = (String) next();
                    skipSpace();
                    expect(':');
                    map.put(key, next());
                    skipSpace();
                    if (s.charAt(i++) == '}') return map;
                }
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skipSpace();
                if (s.charAt(i) == ']') { i++; return list; }
                while (true) {
                    list.add(next());
                    skipSpace();
                    if (s.charAt(i++) == ']') return list;
                }
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                i++;
                while ((c = s.charAt(i++)) != '"') {
                    if (c == '\\') {
                        c = s.charAt(i++);
                        switch (c) {
                            case 'n' -> sb.append('\n');
                            case 't' -> sb.append('\t');
                            case 'r' -> sb.append('\r');
                            case 'b' -> sb.append('\b');
                            case 'f' -> sb.append('\f');
                            case 'u' -> { sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                            default -> sb.append(c);
                        }
                    } else {
                        sb.append(c);
                    }
                }
                return sb.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(start, i);
            return switch (word) {
                case "true" -> Boolean.TRUE;
                case "false" -> Boolean.FALSE;
                case "null" -> null;
                default -> Double.parseDouble(word);
            };
        }

        void skipSpace() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("'" + c + "' expected at " + (i - 1));
        }
    }
}
