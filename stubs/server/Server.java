// Stand-in for the app's servers, which cannot be had here: the host of the app info JSON (the URL
// that the Remote Config key ad_settings names), the host of the file db JSON, of book texts,
// covers and house-ad / application images, the Firebase Realtime Database (its REST interface)
// and the REST API of library/api/API with its avatar files. JDK only, one source file:
//
//     java stubs/server/Server.java [port]        (default port 8089, bound to 127.0.0.1 only)
//
// Data files beside this one (JSON holds no comments, so they are named here):
//   app_info.json  stands in for the app info JSON, served at /app_info.json
//   file_db.json   stands in for the file db JSON, served at /file_db.json
//   rtdb.json      seeds the Realtime Database tree, kept in memory and served at /db/<path>.json
//   files/         stands in for the hosted files (FB2 and text books in windows-1251, covers,
//                  images, the privacy policy page), served at /files/<name>
// "${BASE}" in the three JSON files becomes this server's own base URL (http://127.0.0.1:<port>/)
// when they are served or seeded, so the files do not depend on the port.
//
// Realtime Database: GET (null where nothing is), PUT (replace), PATCH (each key of the body, a
// path below the request path, is set; a null value removes it), DELETE, as the Firebase REST
// interface does; as there, a node without children does not exist and arrays are stored as
// objects keyed by index. API: register, token, token/refresh, profile GET and multipart PATCH
// (id + avatar); users, tokens and uploaded avatars live in memory; errors are {"detail": "..."}.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class Server {
    private static Path m_dir;
    private static String m_base;

    /** Root of the Realtime Database tree: a Map, a leaf value or null (empty). */
    private static Object m_rtdb;

    private static final SecureRandom m_random = new SecureRandom();
    private static final List<User> m_users = new ArrayList<>();
    private static final Map<String, User> m_accessTokens = new HashMap<>();
    private static final Map<String, User> m_refreshTokens = new HashMap<>();
    /** Uploaded avatars by file name. */
    private static final Map<String, byte[]> m_uploads = new HashMap<>();

    private static class User {
        int id;
        String email;
        String password;
        String username;
        String firstName;
        String lastName = "";
        String avatarUrl = null;

        Map<String, Object> toJson() {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", (long) id);
            json.put("username", username);
            json.put("first_name", firstName);
            json.put("last_name", lastName);
            json.put("avatar_url", avatarUrl);
            return json;
        }
    }

    /** An answer with a status, to be thrown from a handler. */
    private static class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        m_dir = Paths.get(Server.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        m_base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        m_rtdb = normalize(Json.parse(readData("rtdb.json")));

        server.createContext("/", Server::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("Serving " + m_dir + " at " + m_base);
    }

    private static String readData(String name) throws IOException {
        return new String(Files.readAllBytes(m_dir.resolve(name)), StandardCharsets.UTF_8).replace("${BASE}", m_base);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        // Only the path is read, so query parameters such as auth, shallow, orderBy or print are
        // ignored on Realtime Database requests, whereas the Firebase REST interface applies them.
        String path = exchange.getRequestURI().getPath();
        int status;
        try {
            if (path.equals("/app_info.json") || path.equals("/file_db.json"))
                status = serveData(exchange, method, path.substring(1));
            else if (path.startsWith("/files/"))
                status = serveFile(exchange, method, path.substring("/files/".length()));
            else if (path.startsWith("/db/"))
                status = rtdb(exchange, method, path.substring("/db/".length()));
            else if (path.startsWith("/api/v1/"))
                status = api(exchange, method, path.substring("/api/v1/".length()));
            else
                status = send(exchange, 404, "text/plain; charset=utf-8", "Not found\n".getBytes(StandardCharsets.UTF_8));
        }
        catch (Exception e) {
            e.printStackTrace();
            status = send(exchange, 500, "text/plain; charset=utf-8", (e + "\n").getBytes(StandardCharsets.UTF_8));
        }
        System.out.println(method + " " + exchange.getRequestURI() + " " + status);
        exchange.close();
    }

    private static int send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(body);
            }
        }
        return status;
    }

    private static int sendJson(HttpExchange exchange, int status, Object json) throws IOException {
        return send(exchange, status, "application/json; charset=utf-8", Json.write(json).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream input = exchange.getRequestBody()) {
            return input.readAllBytes();
        }
    }

    //region Files

    private static int serveData(HttpExchange exchange, String method, String name) throws IOException {
        if (!method.equals("GET"))
            return send(exchange, 405, "text/plain; charset=utf-8", new byte[0]);
        return send(exchange, 200, "application/json; charset=utf-8", readData(name).getBytes(StandardCharsets.UTF_8));
    }

    private static int serveFile(HttpExchange exchange, String method, String name) throws IOException {
        if (!method.equals("GET"))
            return send(exchange, 405, "text/plain; charset=utf-8", new byte[0]);
        byte[] data;
        synchronized (Server.class) {
            data = m_uploads.get(name);
        }
        if (data == null) {
            Path file = m_dir.resolve("files").resolve(name);
            if (!Files.isRegularFile(file))
                return send(exchange, 404, "text/plain; charset=utf-8", "Not found\n".getBytes(StandardCharsets.UTF_8));
            data = Files.readAllBytes(file);
        }
        return send(exchange, 200, contentType(name), data);
    }

    private static String contentType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "png": return "image/png";
            case "jpg":
            case "jpeg": return "image/jpeg";
            case "fb2": return "application/x-fictionbook+xml";
            case "txt": return "text/plain; charset=windows-1251";
            case "html": return "text/html; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    //endregion

    //region Realtime Database

    private static int rtdb(HttpExchange exchange, String method, String path) throws IOException {
        if (!path.endsWith(".json"))
            return sendJson(exchange, 404, error("Paths end in .json"));
        List<String> segments = segments(path.substring(0, path.length() - ".json".length()));

        Object body = null;
        if (method.equals("PUT") || method.equals("PATCH")) {
            try {
                body = Json.parse(new String(readBody(exchange), StandardCharsets.UTF_8));
            }
            catch (IllegalArgumentException e) {
                return sendJson(exchange, 400, error("Invalid data; couldn't parse JSON object, array, or value."));
            }
        }

        // Any request may read and write the whole tree here, because no security rules are
        // evaluated; the Realtime Database checks its rules on each REST request.
        synchronized (Server.class) {
            switch (method) {
                // A stored array comes back as an object keyed by index here, whereas the Firebase
                // REST interface returns an array again when the keys are mostly sequential
                // integers from zero.
                case "GET":
                    return sendJson(exchange, 200, get(m_rtdb, segments));
                case "PUT":
                    // The body is stored as given. Keys holding '.', '$', '#', '[' or ']' are not
                    // rejected, and server values such as {".sv": "timestamp"} are not replaced.
                    // The Firebase REST interface does both.
                    m_rtdb = set(m_rtdb, segments, 0, body);
                    return sendJson(exchange, 200, normalize(body));
                case "PATCH":
                    if (!(body instanceof Map))
                        return sendJson(exchange, 400, error("Invalid data; couldn't parse JSON object. Are you sending a JSON object with valid key names?"));
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) body).entrySet()) {
                        List<String> childPath = new ArrayList<>(segments);
                        childPath.addAll(segments((String) entry.getKey()));
                        m_rtdb = set(m_rtdb, childPath, 0, entry.getValue());
                    }
                    return sendJson(exchange, 200, body);
                case "DELETE":
                    m_rtdb = set(m_rtdb, segments, 0, null);
                    return sendJson(exchange, 200, null);
                // POST gets 405 here, whereas the Firebase REST interface answers it by storing
                // the body under a newly generated child key and returning that key.
                default:
                    return sendJson(exchange, 405, error("Method not allowed"));
            }
        }
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("error", message);
        return json;
    }

    private static List<String> segments(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/"))
            if (!segment.isEmpty())
                segments.add(segment);
        return segments;
    }

    private static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map))
                return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Returns the node with the value set at path[index..]; null stands for an empty node. */
    @SuppressWarnings("unchecked")
    private static Object set(Object node, List<String> path, int index, Object value) {
        if (index == path.size())
            return normalize(value);
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new LinkedHashMap<>();
        Object child = set(map.get(path.get(index)), path, index + 1, value);
        if (child == null)
            map.remove(path.get(index));
        else
            map.put(path.get(index), child);
        return map.isEmpty() ? null : map;
    }

    /** Arrays become objects keyed by index; nulls and nodes without children are dropped. */
    private static Object normalize(Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++)
                map.put(String.valueOf(i), list.get(i));
        }
        else if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                map.put((String) entry.getKey(), entry.getValue());
        }
        else
            return value;
        map.replaceAll((key, child) -> normalize(child));
        map.values().removeIf(child -> child == null);
        return map.isEmpty() ? null : map;
    }

    //endregion

    //region API

    private static int api(HttpExchange exchange, String method, String path) throws IOException {
        try {
            switch (path) {
                case "register/":
                    requireMethod(method, "POST");
                    return sendJson(exchange, 201, register(jsonBody(exchange)));
                case "token/":
                    requireMethod(method, "POST");
                    return sendJson(exchange, 200, token(jsonBody(exchange)));
                case "token/refresh/":
                    requireMethod(method, "POST");
                    return sendJson(exchange, 200, refresh(jsonBody(exchange)));
                case "profile/":
                    if (method.equals("GET")) {
                        List<Object> users = new ArrayList<>();
                        synchronized (Server.class) {
                            users.add(authorize(exchange).toJson());
                        }
                        return sendJson(exchange, 200, users);
                    }
                    requireMethod(method, "PATCH");
                    return sendJson(exchange, 200, updateProfile(exchange));
                default:
                    throw new HttpError(404, "Not found.");
            }
        }
        catch (HttpError e) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("detail", e.getMessage());
            return sendJson(exchange, e.status, json);
        }
    }

    private static void requireMethod(String method, String allowed) throws HttpError {
        if (!method.equals(allowed))
            throw new HttpError(405, "Method \"" + method + "\" not allowed.");
    }

    private static Map<?, ?> jsonBody(HttpExchange exchange) throws IOException, HttpError {
        try {
            Object body = Json.parse(new String(readBody(exchange), StandardCharsets.UTF_8));
            if (body instanceof Map)
                return (Map<?, ?>) body;
        }
        catch (IllegalArgumentException e) {
            // answered below
        }
        throw new HttpError(400, "JSON parse error.");
    }

    private static String field(Map<?, ?> body, String name) {
        Object value = body.get(name);
        return value instanceof String ? (String) value : "";
    }

    private static Object register(Map<?, ?> body) throws HttpError {
        String email = field(body, "email").trim();
        String password = field(body, "password");
        String username = field(body, "username").trim();
        if (email.isEmpty() || password.isEmpty() || username.isEmpty())
            throw new HttpError(400, "Email, password and username are required.");

        synchronized (Server.class) {
            for (User user : m_users) {
                if (user.email.equalsIgnoreCase(email))
                    throw new HttpError(400, "A user with this email already exists.");
                if (user.username.equals(username))
                    throw new HttpError(400, "A user with that username already exists.");
            }
            User user = new User();
            user.id = m_users.size() + 1;
            user.email = email;
            user.password = password;
            user.username = username;
            user.firstName = field(body, "first_name");
            m_users.add(user);

            Map<String, Object> json = new LinkedHashMap<>();
            json.put("email", user.email);
            json.put("username", user.username);
            json.put("first_name", user.firstName);
            return json;
        }
    }

    private static Object token(Map<?, ?> body) throws HttpError {
        String email = field(body, "email").trim();
        String password = field(body, "password");
        synchronized (Server.class) {
            for (User user : m_users) {
                if (user.email.equalsIgnoreCase(email) && user.password.equals(password)) {
                    Map<String, Object> json = new LinkedHashMap<>();
                    json.put("access", newToken(m_accessTokens, user));
                    json.put("refresh", newToken(m_refreshTokens, user));
                    return json;
                }
            }
        }
        throw new HttpError(401, "No active account found with the given credentials");
    }

    private static Object refresh(Map<?, ?> body) throws HttpError {
        synchronized (Server.class) {
            User user = m_refreshTokens.get(field(body, "refresh"));
            if (user == null)
                throw new HttpError(401, "Token is invalid or expired");
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("access", newToken(m_accessTokens, user));
            return json;
        }
    }

    private static String newToken(Map<String, User> tokens, User user) {
        byte[] bytes = new byte[32];
        m_random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tokens.put(token, user);
        return token;
    }

    /** The user whose access token the Authorization header carries; call holding the lock. */
    private static User authorize(HttpExchange exchange) throws HttpError {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer "))
            throw new HttpError(401, "Authentication credentials were not provided.");
        User user = m_accessTokens.get(header.substring("Bearer ".length()).trim());
        if (user == null)
            throw new HttpError(401, "Given token not valid for any token type");
        return user;
    }

    private static Object updateProfile(HttpExchange exchange) throws IOException, HttpError {
        synchronized (Server.class) {
            authorize(exchange);
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int boundaryAt = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (boundaryAt < 0 || !contentType.startsWith("multipart/form-data"))
            throw new HttpError(400, "Multipart form data expected.");
        String boundary = contentType.substring(boundaryAt + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        List<Part> parts = parseMultipart(readBody(exchange), boundary);

        synchronized (Server.class) {
            User user = authorize(exchange);
            for (Part part : parts) {
                if (part.name.equals("id")) {
                    String id = new String(part.data, StandardCharsets.UTF_8).replace("\"", "").trim();
                    if (!id.equals(String.valueOf(user.id)))
                        throw new HttpError(400, "The id is not the id of this user.");
                }
            }
            for (Part part : parts) {
                if (part.name.equals("avatar") && part.fileName != null) {
                    String extension = part.fileName.substring(part.fileName.lastIndexOf('.') + 1).toLowerCase();
                    byte[] name = new byte[8];
                    m_random.nextBytes(name);
                    if (user.avatarUrl != null)
                        m_uploads.remove(user.avatarUrl);
                    user.avatarUrl = "avatar_" + user.id + "_" + HexFormat.of().formatHex(name) + "." + extension;
                    m_uploads.put(user.avatarUrl, part.data);
                }
            }
            return user.toJson();
        }
    }

    private static class Part {
        String name = "";
        String fileName;
        byte[] data;
    }

    private static List<Part> parseMultipart(byte[] body, String boundary) throws HttpError {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int at = indexOf(body, delimiter, 0);
        if (at < 0)
            throw new HttpError(400, "Multipart form parse error.");
        while (true) {
            at += delimiter.length;
            // "--" after a delimiter closes the body
            if (at + 1 < body.length && body[at] == '-' && body[at + 1] == '-')
                return parts;
            int headersAt = indexOf(body, headersEnd, at);
            int next = indexOf(body, delimiter, at);
            if (headersAt < 0 || next < 0 || headersAt > next)
                throw new HttpError(400, "Multipart form parse error.");
            Part part = new Part();
            for (String header : new String(body, at, headersAt - at, StandardCharsets.UTF_8).split("\r\n")) {
                if (header.toLowerCase().startsWith("content-disposition:")) {
                    part.name = parameter(header, "name");
                    part.fileName = parameter(header, "filename");
                }
            }
            // the part's data ends with the CRLF that comes before the next delimiter
            int dataAt = headersAt + headersEnd.length;
            part.data = Arrays.copyOfRange(body, dataAt, Math.max(dataAt, next - 2));
            parts.add(part);
            at = next;
        }
    }

    /** The value of name="value" in a header; null when absent. */
    private static String parameter(String header, String name) {
        for (String item : header.split(";")) {
            item = item.trim();
            if (item.startsWith(name + "=")) {
                String value = item.substring(name.length() + 1);
                return value.startsWith("\"") && value.endsWith("\"") && value.length() > 1 ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    //endregion

    /** JSON to and from Map (in order), List, String, Long, Double, Boolean and null. */
    private static class Json {
        private final String m_text;
        private int m_at;

        private Json(String text) {
            m_text = text;
        }

        /** Throws IllegalArgumentException on malformed input. */
        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.skipSpace();
            if (json.m_at != text.length())
                throw json.fail();
            return value;
        }

        private IllegalArgumentException fail() {
            return new IllegalArgumentException("bad JSON at " + m_at);
        }

        private void skipSpace() {
            while (m_at < m_text.length() && Character.isWhitespace(m_text.charAt(m_at)))
                m_at++;
        }

        private boolean take(char c) {
            skipSpace();
            if (m_at < m_text.length() && m_text.charAt(m_at) == c) {
                m_at++;
                return true;
            }
            return false;
        }

        private Object value() {
            skipSpace();
            if (m_at >= m_text.length())
                throw fail();
            char c = m_text.charAt(m_at);
            if (c == '{') {
                m_at++;
                Map<String, Object> map = new LinkedHashMap<>();
                if (take('}'))
                    return map;
                do {
                    skipSpace();
                    if (m_at >= m_text.length() || m_text.charAt(m_at) != '"')
                        throw fail();
                    String key = string();
                    if (!take(':'))
                        throw fail();
                    map.put(key, value());
                } while (take(','));
                if (!take('}'))
                    throw fail();
                return map;
            }
            if (c == '[') {
                m_at++;
                List<Object> list = new ArrayList<>();
                if (take(']'))
                    return list;
                do {
                    list.add(value());
                } while (take(','));
                if (!take(']'))
                    throw fail();
                return list;
            }
            if (c == '"')
                return string();
            for (String word : new String[] { "true", "false", "null" }) {
                if (m_text.startsWith(word, m_at)) {
                    m_at += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = m_at;
            while (m_at < m_text.length() && "+-0123456789.eE".indexOf(m_text.charAt(m_at)) >= 0)
                m_at++;
            String number = m_text.substring(start, m_at);
            try {
                if (number.matches("-?\\d{1,18}"))
                    return Long.valueOf(number);
                return Double.valueOf(number);
            }
            catch (NumberFormatException e) {
                throw fail();
            }
        }

        private String string() {
            m_at++; // opening quote
            StringBuilder builder = new StringBuilder();
            while (m_at < m_text.length()) {
                char c = m_text.charAt(m_at++);
                if (c == '"')
                    return builder.toString();
                if (c != '\\') {
                    builder.append(c);
                    continue;
                }
                if (m_at >= m_text.length())
                    break;
                char escaped = m_text.charAt(m_at++);
                switch (escaped) {
                    case 'b': builder.append('\b'); break;
                    case 'f': builder.append('\f'); break;
                    case 'n': builder.append('\n'); break;
                    case 'r': builder.append('\r'); break;
                    case 't': builder.append('\t'); break;
                    case 'u':
                        if (m_at + 4 > m_text.length())
                            throw fail();
                        try {
                            builder.append((char) Integer.parseInt(m_text.substring(m_at, m_at + 4), 16));
                        }
                        catch (NumberFormatException e) {
                            throw fail();
                        }
                        m_at += 4;
                        break;
                    default: builder.append(escaped);
                }
            }
            throw fail();
        }

        static String write(Object value) {
            StringBuilder builder = new StringBuilder();
            write(builder, value);
            return builder.toString();
        }

        private static void write(StringBuilder builder, Object value) {
            if (value instanceof Map) {
                builder.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    if (!first)
                        builder.append(',');
                    first = false;
                    write(builder, entry.getKey());
                    builder.append(':');
                    write(builder, entry.getValue());
                }
                builder.append('}');
            }
            else if (value instanceof List) {
                builder.append('[');
                boolean first = true;
                for (Object item : (List<?>) value) {
                    if (!first)
                        builder.append(',');
                    first = false;
                    write(builder, item);
                }
                builder.append(']');
            }
            else if (value instanceof String) {
                builder.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\')
                        builder.append('\\').append(c);
                    else if (c < 0x20)
                        builder.append(String.format("\\u%04x", (int) c));
                    else
                        builder.append(c);
                }
                builder.append('"');
            }
            else
                builder.append(value); // Long, Double, Boolean or null
        }
    }
}
