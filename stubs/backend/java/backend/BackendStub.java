// Stand-in for the company's backend server: a small local HTTP server with the app's endpoints; see README.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/** Serves /link, /registration/started, /translations and /scan/upload at the root and under /dev/. */
public class BackendStub {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final int port;
    private final Path dataDir;
    private final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, Object>> uploads = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public BackendStub(int port, Path dataDir) {
        this.port = port;
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/backend/data");
        new BackendStub(port, dataDir).start();
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + "/");
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The recorded registration calls: the form fields and the request path. */
    public List<Map<String, String>> registrations() {
        return new ArrayList<>(registrations);
    }

    /** The recorded uploads: text fields and stored file names. */
    public List<Map<String, Object>> uploads() {
        return new ArrayList<>(uploads);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            System.out.println(method + " " + ex.getRequestURI());
            if (path.startsWith("/dev/")) {
                path = path.substring(4);
            }
            if (method.equals("GET") && path.equals("/link")) {
                link(ex);
            } else if (method.equals("POST") && path.equals("/registration/started")) {
                registrationStarted(ex);
            } else if (method.equals("GET") && path.equals("/translations")) {
                translations(ex);
            } else if (method.equals("POST") && path.equals("/scan/upload")) {
                upload(ex);
            } else {
                send(ex, 404, error("not found: " + method + " " + path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, error(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void link(HttpExchange ex) throws IOException {
        String ip = ex.getRemoteAddress().getAddress().getHostAddress();
        String text = new String(Files.readAllBytes(dataDir.resolve("links.json")), StandardCharsets.UTF_8);
        JsonObject links = JsonParser.parseString(text).getAsJsonObject();
        JsonElement entry = links.get(ip);
        if (entry == null || entry.isJsonNull()) {
            send(ex, 404, error("no link data for " + ip));
        } else {
            send(ex, 200, entry);
        }
    }

    private void registrationStarted(HttpExchange ex) throws IOException {
        Map<String, String> form = parseQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (form.get("phoneId") == null) {
            send(ex, 400, error("missing phoneId"));
            return;
        }
        form.put("path", ex.getRequestURI().getPath());
        registrations.add(form);
        System.out.println("  registration started: " + form);
        JsonObject ok = new JsonObject();
        ok.addProperty("status", "ok");
        send(ex, 200, ok);
    }

    private void translations(HttpExchange ex) throws IOException {
        Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
        Path file = dataDir.resolve("translations").resolve(q.get("companyId") + "_" + q.get("lang") + ".json");
        JsonObject body = new JsonObject();
        JsonArray list = new JsonArray();
        body.add("translations", list);
        if (!Files.isRegularFile(file)) {
            send(ex, 404, body);
            return;
        }
        list.add(JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
        send(ex, 200, body);
    }

    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = null;
        if (type != null) {
            for (String p : type.split(";")) {
                p = p.trim();
                if (p.startsWith("boundary=")) {
                    boundary = p.substring(9).replace("\"", "");
                }
            }
        }
        if (boundary == null) {
            send(ex, 400, error("multipart boundary missing"));
            return;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        Path dir = Files.createTempDirectory("backend-upload-");
        Map<String, Object> record = new LinkedHashMap<>();
        List<String> stored = new ArrayList<>();
        List<String> items = new ArrayList<>();
        int files = 0;
        boolean valid = true;
        for (Part part : parseMultipart(body, boundary)) {
            if (part.filename == null) {
                String value = new String(part.data, StandardCharsets.UTF_8);
                record.put(part.name, value);
                items.add(part.name + "=" + value);
                continue;
            }
            files++;
            Path target = dir.resolve(part.name + "-" + new File(part.filename).getName());
            Files.write(target, part.data);
            stored.add(target.toString());
            BufferedImage img = null;
            if (part.data.length > 1 && (part.data[0] & 0xFF) == 0xFF && (part.data[1] & 0xFF) == 0xD8) {
                img = ImageIO.read(new ByteArrayInputStream(part.data));
            }
            if (img == null) {
                valid = false;
                items.add(part.name + ": unreadable");
            } else {
                items.add(part.name + ": " + img.getWidth() + "x" + img.getHeight() + " jpeg");
            }
        }
        if (files == 0 || record.get("qr_code") == null) {
            valid = false;
        }
        record.put("files", stored);
        uploads.add(record);
        System.out.println("  upload: " + record);
        JsonObject status = new JsonObject();
        status.addProperty("status", valid ? "ok" : "invalid");
        status.add("items", GSON.toJsonTree(items));
        send(ex, 200, status);
    }

    /** One part of a multipart body. */
    private static final class Part {
        String name;
        String filename;
        byte[] data;
    }

    private static List<Part> parseMultipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            Part part = new Part();
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    part.filename = attribute(line, "filename");
                }
            }
            int dataEnd = next - 2; // CRLF before the next boundary
            int dataStart = headerEnd + 4;
            part.data = Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
            if (part.name != null) {
                parts.add(part);
            }
            pos = next;
        }
        return parts;
    }

    private static String attribute(String header, String key) {
        for (String p : header.split(";")) {
            p = p.trim();
            if (p.startsWith(key + "=")) {
                return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static void send(HttpExchange ex, int code, JsonElement json) throws IOException {
        byte[] bytes = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
