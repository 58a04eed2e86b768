package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the guide store's server, answering from catalogue.tsv beside it.
 * From the project root: java stubs/server/StoreServer.java [port]
 */
public class StoreServer {
    record Category(int id, String name, String imageUrl) {
        String json(String host) {
            return String.format("{\"id\":%d,\"type\":\"category\",\"name\":%s,\"imageUrl\":%s,\"filters\":%s}",
                    id, q(name), q(imageUrl.isEmpty() ? "" : host + imageUrl), list(filters));
        }
    }

    /** A guide with a code is private: only the code look-up finds it. */
    record Guide(int id, int category, String pid, String name, String startDate, double latitude, double longitude,
                 List<String> filters, int minAppVersion, boolean inline, String code) {
        String json() {
            return String.format("{\"id\":%d,\"type\":\"guide\",\"name\":%s,\"productIdentifier\":%s,\"startDate\":%s,"
                    + "\"image\":\"images/logo.png\",\"minAppVersion\":%d}", id, q(name), q(pid), q(startDate), minAppVersion);
        }
    }

    private static HttpServer server;
    private static List<String> filters = List.of();
    private static final List<Category> categories = new ArrayList<>();
    private static final List<Guide> guides = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        System.out.println("Store server on port " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8642));
    }

    /** Starts on the port (0: any free one) and returns the port bound. */
    public static synchronized int start(int port) throws IOException {
        load();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StoreServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        server.stop(0);
    }

    private static void load() throws IOException {
        categories.clear();
        guides.clear();
        for (String line : Files.readAllLines(Paths.get("stubs/server/catalogue.tsv"))) {
            String[] f = line.split("\t", -1);
            if (f[0].equals("filters")) filters = split(f[1]);
            if (f[0].equals("category")) categories.add(new Category(Integer.parseInt(f[1]), f[2], f[3]));
            if (f[0].equals("guide")) guides.add(new Guide(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3], f[4],
                    f[5], Double.parseDouble(f[6]), Double.parseDouble(f[7]), split(f[8]), Integer.parseInt(f[9]),
                    !f[10].isEmpty(), f[11]));
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] body = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()),
                "http://" + exchange.getRequestHeaders().getFirst("Host"));
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The answer to a request, or null: 404. */
    private static byte[] answer(String path, Map<String, String> query, String host) throws IOException {
        Stream<Guide> listed = guides.stream().filter(g -> g.code().isEmpty());
        switch (path) {
            case "/api/store":
                return items(Stream.concat(categories.stream().map(c -> c.json(host)),
                        listed.filter(Guide::inline).map(Guide::json)), ",\"filters\":" + list(filters));
            case "/api/category": {
                int id = Integer.parseInt(query.get("id"));
                String filter = query.getOrDefault("filter", ""), limit = query.getOrDefault("limit", "");
                return items(listed.filter(g -> g.category() == id && (filter.isEmpty() || g.filters().contains(filter)))
                        .limit(limit.isEmpty() ? Long.MAX_VALUE : Long.parseLong(limit)).map(Guide::json), "");
            }
            case "/api/recommend": {
                // category -1 (none set in the app): every listed guide
                int category = Integer.parseInt(query.get("category"));
                double x = Double.parseDouble(query.get("longitude")), y = Double.parseDouble(query.get("latitude"));
                double cos = Math.cos(Math.toRadians(y));
                return items(listed.filter(g -> category < 0 || g.category() == category)
                        .sorted(Comparator.comparingDouble(g -> Math.pow((g.longitude() - x) * cos, 2)
                                + Math.pow(g.latitude() - y, 2))).map(Guide::json), "");
            }
            case "/api/code": {
                List<String> found = guides.stream().filter(g -> !g.code().isEmpty() && g.code().equals(query.get("code")))
                        .map(Guide::json).toList();
                return found.isEmpty() ? null : items(found.stream(), "");
            }
        }
        String[] parts = path.split("/"); // "", "service", productIdentifier, file
        if (parts.length != 4 || !parts[1].equals("service")) return null;
        if (parts[3].endsWith(".png")) return png(parts[2] + parts[3], parts[3]);
        Guide guide = guides.stream().filter(g -> g.pid().equals(parts[2])).findFirst().orElse(null);
        return guide != null && parts[3].equals("bundle.zip") ? bundle(guide) : null;
    }

    private static byte[] bundle(Guide guide) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : List.of("logo.png", "expo-main.png", "guide.json")) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.endsWith(".png") ? png(guide.pid() + name, name) : guide.json().getBytes(UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    /** A 48x48 PNG: one shape per file name (circle, square or diamond), its colour from the seed. */
    private static byte[] png(String seed, String file) throws IOException {
        int size = 48, shape = Math.floorMod(file.hashCode(), 3);
        int rgb = Color.HSBtoRGB(Math.floorMod(seed.hashCode(), 360) / 360f, 0.8f, 0.9f);
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                out.write(0); // no filter
                for (int x = 0; x < size; x++) {
                    int dx = Math.abs(2 * x + 1 - size), dy = Math.abs(2 * y + 1 - size);
                    boolean in = shape == 0 ? dx * dx + dy * dy < 1600 : shape == 1 ? dx < 36 && dy < 36 : dx + dy < 44;
                    out.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb, (byte) (in ? 255 : 0)});
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream png = new DataOutputStream(bytes);
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 6, 0, 0, 0}).array());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    private static void chunk(DataOutputStream png, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(UTF_8));
        crc.update(data);
        png.writeInt(data.length);
        png.writeBytes(type);
        png.write(data);
        png.writeInt((int) crc.getValue());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return query;
    }

    private static byte[] items(Stream<String> items, String more) {
        return ("{\"items\":[" + items.collect(Collectors.joining(",")) + "]" + more + "}").getBytes(UTF_8);
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String list(List<String> strings) {
        return "[" + strings.stream().map(StoreServer::q).collect(Collectors.joining(",")) + "]";
    }

    private static List<String> split(String s) {
        return s.isEmpty() ? List.of() : List.of(s.split(","));
    }
}
