// Stand-in for Google Drive's server (not reachable here): a small Drive v3 REST service on this
// machine for the real google-api-services-drive client. It keeps files in memory and answers only
// the calls DriveServiceHelper makes: files.list (q on name, mimeType and parents; spaces),
// files.create with and without content, files.get of metadata and of content (alt=media, which
// the client asks for under /download) and files.update with content. Uploads come as multipart
// or resumable, as the client sends them. Every call needs an OAuth bearer token, as on Google's
// server. Not part of the app.
package drivestandin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer {

    /** A stored file: its metadata, as Drive returns it, and its content. */
    public static class StoredFile {
        public final JsonObject meta;
        public byte[] content = new byte[0];

        StoredFile(JsonObject meta) {
            this.meta = meta;
        }
    }

    /** A resumable upload between its start and its last chunk. */
    private static class Upload {
        String fileId;  // null when the upload creates a file
        JsonObject meta;
        final ByteArrayOutputStream content = new ByteArrayOutputStream();
    }

    /**
     * Only these three clause forms, joined by and, are understood. Google's service accepts or,
     * not, contains, trashed = false and other fields and operators, but here any of them makes
     * the whole q get a 400.
     */
    private static final Pattern CLAUSE = Pattern.compile(
            "\\s*(?:(name|mimeType)\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'|'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents)\\s*");

    private final Gson gson = new Gson();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private final HttpServer server;
    private int nextId = 1;

    /** Starts the service on the given port of the loopback address; 0 picks a free port. */
    public DriveServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, error(500, e.toString()));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** The root URL to give the Drive client (Drive.Builder#setRootUrl). */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The stored files, for a look at what the service holds. */
    public synchronized List<StoredFile> files() {
        return new ArrayList<>(files.values());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (method == null) method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Any non-empty bearer token passes; Google's service checks the token and its scopes
        // before answering.
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
            send(exchange, 401, error(401, "Request is missing required authentication credential."));
            return;
        }
        byte[] body = body(exchange);
        String id = path.matches("(/upload|/download)?/drive/v3/files/[^/]+") ? path.substring(path.lastIndexOf('/') + 1) : null;

        if (path.equals("/drive/v3/files") && method.equals("GET")) {
            list(exchange, query);
        } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
            // Every answer here carries the whole stored metadata, including parents, size and
            // times, and the fields parameter is ignored. Google's service returns only kind, id,
            // name and mimeType unless fields asks for more.
            send(exchange, 200, store(null, json(body), null).meta);
        } else if (path.equals("/upload/drive/v3/files") && query.containsKey("upload_id") && method.equals("PUT")) {
            chunk(exchange, query.get("upload_id"), body);
        } else if (path.startsWith("/upload/drive/v3/files") && (id == null ? method.equals("POST") : method.equals("PATCH"))) {
            if (id != null && !files.containsKey(id)) {
                send(exchange, 404, error(404, "File not found: " + id + "."));
            } else if ("multipart".equals(query.get("uploadType"))) {
                multipart(exchange, id, body);
            } else if ("resumable".equals(query.get("uploadType"))) {
                Upload upload = new Upload();
                upload.fileId = id;
                upload.meta = json(body);
                String uploadId = String.valueOf(nextId++);
                uploads.put(uploadId, upload);
                exchange.getResponseHeaders().set("Location", rootUrl() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
                send(exchange, 200, new JsonObject());
            } else {
                send(exchange, 400, error(400, "Invalid upload type."));
            }
        } else if (id != null && !path.startsWith("/upload/") && method.equals("GET")) {
            StoredFile file = files.get(id);
            if (file == null) {
                send(exchange, 404, error(404, "File not found: " + id + "."));
            } else if ("media".equals(query.get("alt"))) {
                exchange.getResponseHeaders().set("Content-Type", file.meta.get("mimeType").getAsString());
                exchange.sendResponseHeaders(200, file.content.length == 0 ? -1 : file.content.length);
                exchange.getResponseBody().write(file.content);
            } else {
                send(exchange, 200, file.meta);
            }
        } else {
            send(exchange, 404, error(404, "Not found: " + method + " " + path));
        }
    }

    private void list(HttpExchange exchange, Map<String, String> query) throws IOException {
        String space = query.containsKey("spaces") ? query.get("spaces") : "drive";
        List<String[]> clauses = new ArrayList<>();
        String q = query.get("q");
        if (q != null) {
            for (String part : q.split("(?i)\\s+and\\s+")) {
                Matcher m = CLAUSE.matcher(part);
                if (!m.matches()) {
                    send(exchange, 400, error(400, "Invalid Value: q=" + q));
                    return;
                }
                clauses.add(m.group(3) != null ? new String[]{"parents", unquote(m.group(3))} : new String[]{m.group(1), unquote(m.group(2))});
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (StoredFile file : files.values()) {
            boolean inAppData = file.meta.getAsJsonArray("parents").toString().contains("\"appDataFolder\"");
            boolean match = space.contains(inAppData ? "appDataFolder" : "drive");
            for (String[] clause : clauses) {
                match &= clause[0].equals("parents")
                        ? file.meta.getAsJsonArray("parents").toString().contains(gson.toJson(clause[1]))
                        : clause[1].equals(file.meta.get(clause[0]).getAsString());
            }
            if (match) found.add(file.meta);
        }
        // There is no paging: all matches come in one answer with no nextPageToken, and pageSize
        // and orderBy are not applied, unlike Google's service.
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#fileList");
        result.add("files", gson.toJsonTree(found));
        send(exchange, 200, result);
    }

    private void multipart(HttpExchange exchange, String id, byte[] body) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String[] parts = boundary.find() ? text.split("--" + Pattern.quote(boundary.group(1))) : new String[0];
        if (parts.length < 4) {
            send(exchange, 400, error(400, "Malformed multipart body."));
            return;
        }
        JsonObject meta = json(partBody(parts[1]).getBytes(StandardCharsets.ISO_8859_1));
        byte[] content = partBody(parts[2]).getBytes(StandardCharsets.ISO_8859_1);
        send(exchange, 200, store(id, meta, content).meta);
    }

    private static String partBody(String part) {
        String content = part.substring(part.indexOf("\r\n\r\n") + 4);
        return content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
    }

    private void chunk(HttpExchange exchange, String uploadId, byte[] body) throws IOException {
        Upload upload = uploads.get(uploadId);
        if (upload == null) {
            send(exchange, 404, error(404, "No such upload: " + uploadId));
            return;
        }
        upload.content.write(body);
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        String total = range == null ? "*" : range.substring(range.lastIndexOf('/') + 1);
        if (!total.equals("*") && upload.content.size() < Long.parseLong(total)) {
            exchange.getResponseHeaders().set("Range", "bytes=0-" + (upload.content.size() - 1));
            exchange.sendResponseHeaders(308, -1);
            return;
        }
        uploads.remove(uploadId);
        send(exchange, 200, store(upload.fileId, upload.meta, upload.content.toByteArray()).meta);
    }

    /** Creates a file (id null) or updates one, from the sent metadata and content. */
    private StoredFile store(String id, JsonObject sent, byte[] content) {
        String now = now();
        StoredFile file;
        if (id == null) {
            JsonObject meta = new JsonObject();
            meta.addProperty("kind", "drive#file");
            // Ids are the letter f followed by a counter that upload ids share. For example, the
            // first file gets f1; if a resumable upload then takes 2, the next file gets f3.
            // Google issues long opaque ids.
            meta.addProperty("id", "f" + nextId++);
            meta.addProperty("name", "Untitled");
            meta.addProperty("mimeType", "application/octet-stream");
            // New files get the literal parent root, so a 'root' in parents clause matches here
            // only by that text. Google's service reports the root folder's real id.
            meta.add("parents", gson.toJsonTree(new String[]{"root"}));
            meta.addProperty("createdTime", now);
            file = new StoredFile(meta);
            files.put(meta.get("id").getAsString(), file);
        } else {
            file = files.get(id);
        }
        // Only these three fields are taken from the sent metadata, and others such as description
        // are dropped. On update, parents is replaced outright, whereas Google's v3 service
        // refuses a written parents field and wants addParents and removeParents.
        for (String key : new String[]{"name", "mimeType", "parents"}) {
            if (sent.has(key)) file.meta.add(key, sent.get(key));
        }
        if (content != null) file.content = content;
        file.meta.addProperty("size", String.valueOf(file.content.length));
        file.meta.addProperty("modifiedTime", now);
        return file;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private JsonObject json(byte[] body) {
        JsonObject object = body.length == 0 ? null : gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        return object == null ? new JsonObject() : object;
    }

    private static String unquote(String value) {
        return value.replaceAll("\\\\(.)", "$1");
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    /**
     * Error bodies carry just code and message, without the errors list that Google's service
     * adds.
     */
    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject result = new JsonObject();
        result.add("error", error);
        return result;
    }

    private void send(HttpExchange exchange, int status, JsonObject json) throws IOException {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
    }

    /** Runs the service by itself: {@code DriveServer [port]} (default 8090) until stopped. */
    public static void main(String[] args) throws IOException {
        DriveServer server = new DriveServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Drive stand-in at " + server.rootUrl()
                + " (start the app with -Ddrive.rootUrl=" + server.rootUrl() + ")");
    }
}
