/*
 * Stand-in for the app's unreachable servers: the ringtone API (/p/...), the config server
 * (/config/..., /pages/...) and the review-mode feed server (/fake/...), plus generated audio
 * (/audio/<id>.aac: AAC in ADTS, as the app stores and registers its downloads, encoded by Debian's ffmpeg from
 * the tone of /audio/<id>.wav, the preview) and images (/img/<name>.png). Every answer is computed from the request and
 * the catalogue data file (system property "standin.data", default stubs/server/catalogue.json).
 * URLs that point back to this server are built from the request's Host header.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class StandInServer {

    public static final int DEFAULT_PORT = 8731;
    public static final int PAGE_SIZE = 10;
    public static final int SAMPLE_RATE = 8000;

    /** Review-mode switch, answered by /config/use_fake; a system property, so that every class loader of a test JVM sees it. */
    private static final String REVIEW = "standin.review";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern AUDIO = Pattern.compile("/audio/(\\w+)\\.(wav|aac)");
    private static final Pattern IMAGE = Pattern.compile("/img/([\\w-]+)\\.png");
    private static final Pattern PAGE = Pattern.compile("/pages/([\\w-]+)\\.html");
    private static final Pattern RING_GROUP = Pattern.compile("/fake/ring/(\\w+)\\.json");
    private static final Pattern WALLPAPER_GROUP = Pattern.compile("/fake/wallpaper/(\\w+)\\.json");

    // Layout of the data file (plain fields, filled in by Gson).
    static final class Ringtone {
        String id, title, singer, icon, aword;
        int duration;
        long listencount;
    }
    static final class Column {
        String name;
        List<String> ringtones;
    }
    static final class ResourceCol {
        String id, name, image, targetid, type;
    }
    static final class Resource {
        String name, type;
        List<ResourceCol> cols;
    }
    static final class SubCategory {
        String index_id, keyword, title;
    }
    static final class Category {
        String category;
        List<SubCategory> sub_list;
    }
    static final class SettingAd {
        String title, content, icon, big_icon, pack;
    }
    static final class RingGroup {
        String id, name;
        List<String> ringtones;
    }
    static final class Wallpaper {
        String id, name;
    }
    static final class WallpaperGroup {
        String id, name;
        List<Wallpaper> wallpapers;
    }
    static final class Catalogue {
        List<Ringtone> ringtones;
        Map<String, Column> columns;
        List<String> hotKeywords;
        Map<String, Resource> resources;
        List<Category> categories;
        List<SettingAd> settingAds;
        List<RingGroup> ringGroups;
        List<WallpaperGroup> wallpaperGroups;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Catalogue data;
    private final Map<String, Ringtone> ringtonesById = new HashMap<>();
    private final Map<String, byte[]> aacById = new ConcurrentHashMap<>();

    private StandInServer(Catalogue data, int port) throws IOException {
        this.data = data;
        for (Ringtone ringtone : data.ringtones) {
            if (ringtone.duration < 6 || ringtone.duration > 30) {
                throw new IllegalStateException("duration of " + ringtone.id + " not within 6..30 s");
            }
            ringtonesById.put(ringtone.id, ringtone);
        }
        List<String> listed = new ArrayList<>();
        data.columns.values().forEach(column -> listed.addAll(column.ringtones));
        data.ringGroups.forEach(group -> listed.addAll(group.ringtones));
        for (String id : listed) {
            if (!ringtonesById.containsKey(id)) {
                throw new IllegalStateException("unknown ringtone id in data file: " + id);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        data.ringtones.parallelStream().forEach(this::aac);     // every size is known before the first page
        executor = Executors.newFixedThreadPool(4);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static void setReview(boolean on) {
        System.setProperty(REVIEW, String.valueOf(on));
    }

    /** Reads the data file and serves it on 127.0.0.1:port (0 = any free port). */
    public static StandInServer start(int port) throws IOException {
        Path file = Path.of(System.getProperty("standin.data", "stubs/server/catalogue.json"));
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new StandInServer(GSON.fromJson(reader, Catalogue.class), port);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = DEFAULT_PORT;
        for (String arg : args) {
            if (arg.equals("--review")) {
                setReview(true);
            } else {
                port = Integer.parseInt(arg);
            }
        }
        StandInServer standIn = start(port);
        System.out.println("StandInServer listening on http://127.0.0.1:" + standIn.port()
                + " (review mode " + (Boolean.getBoolean(REVIEW) ? "on" : "off") + ")");
    }

    // ---- routing ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!exchange.getRequestMethod().equals("GET") && !exchange.getRequestMethod().equals("HEAD")) {
                send(exchange, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String base = baseUrl(exchange);
            Object json = switch (path) {
                case "/p/q_colres" -> columnPage(query.get("id"), page(query), base);
                case "/p/search" -> search(query.get("w"), page(query), base);
                case "/p/q_skw" -> envelope(data.hotKeywords, -1);
                case "/p/q_cols" -> resource(query.getOrDefault("id", ""), base);
                case "/config/use_fake" -> Map.of("enabled", Boolean.getBoolean(REVIEW));
                case "/config/categories" -> data.categories;
                case "/config/setting_ads" -> settingAds(base);
                case "/fake/ring_category.json" -> ringGroups(base);
                case "/fake/wallpaper.json" -> wallpaperGroups(base);
                default -> null;
            };
            if (json == null) {
                json = fakeGroup(path, base);
            }
            if (json instanceof Map || json instanceof List) {
                byte[] body = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
                send(exchange, 200, "application/json; charset=utf-8", body);
                return;
            }
            Matcher m;
            if ((m = AUDIO.matcher(path)).matches() && ringtonesById.containsKey(m.group(1))) {
                Ringtone ringtone = ringtonesById.get(m.group(1));
                if (m.group(2).equals("aac")) {
                    send(exchange, 200, "audio/aac", aac(ringtone));
                } else {
                    send(exchange, 200, "audio/wav", wav(ringtone));
                }
            } else if ((m = IMAGE.matcher(path)).matches()) {
                send(exchange, 200, "image/png", png(m.group(1)));
            } else if ((m = PAGE.matcher(path)).matches()) {
                String name = m.group(1);
                String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                        + "<title>" + name + "</title></head>\n"
                        + "<body><h1>" + name + "</h1><p>Stand-in page.</p></body></html>\n";
                send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String baseUrl(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isBlank() ? "127.0.0.1:" + port() : host);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static int page(Map<String, String> query) {
        try {
            return Math.max(0, Integer.parseInt(query.getOrDefault("px", "0")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- ringtone API ----

    /** The common {data, desc, retcode, retdesc[, total]} wrapper; total < 0 leaves it out. */
    private static Map<String, Object> envelope(Object payload, int total) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("data", payload);
        answer.put("desc", "success");
        answer.put("retcode", "0000");
        answer.put("retdesc", "success");
        if (total >= 0) {
            answer.put("total", total);
        }
        return answer;
    }

    private Map<String, Object> columnPage(String columnId, int page, String base) {
        Column column = columnId == null ? null : data.columns.get(columnId);
        List<Ringtone> members = new ArrayList<>();
        if (column != null) {
            for (String id : column.ringtones) {
                members.add(ringtonesById.get(id));
            }
        }
        return ringtonePage(members, page, base);
    }

    private Map<String, Object> search(String keyword, int page, String base) {
        List<Ringtone> hits = new ArrayList<>();
        String word = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        if (!word.isEmpty()) {
            for (Ringtone ringtone : data.ringtones) {
                if (ringtone.title.toLowerCase(Locale.ROOT).contains(word)
                        || ringtone.singer.toLowerCase(Locale.ROOT).contains(word)) {
                    hits.add(ringtone);
                }
            }
        }
        return ringtonePage(hits, page, base);
    }

    private Map<String, Object> ringtonePage(List<Ringtone> ringtones, int page, String base) {
        List<Map<String, Object>> items = new ArrayList<>();
        int from = page * PAGE_SIZE;
        for (int i = from; i < ringtones.size() && i < from + PAGE_SIZE; i++) {
            items.add(ringtoneData(ringtones.get(i), base));
        }
        return envelope(items, ringtones.size());
    }

    /** One RingtoneData, every field a string, as the app's RingtoneData.kt expects. */
    private Map<String, Object> ringtoneData(Ringtone r, String base) {
        String audio = base + "/audio/" + r.id + ".aac";
        boolean isNew = r.icon.equals("1") || r.icon.equals("3");
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("operator", "0");
        item.put("audiourl", base + "/audio/" + r.id + ".wav");     // the preview; tcurl is the download
        item.put("aword", r.aword == null ? "" : r.aword);
        item.put("charge", "0");
        item.put("deadline", "2099-12-31");
        item.put("duration", String.valueOf(r.duration));
        item.put("fee", "0");
        item.put("icon", r.icon);
        item.put("id", r.id);
        item.put("imgurl", base + "/img/cover_" + r.id + ".png");
        item.put("isnew", isNew ? "1" : "0");
        item.put("listencount", String.valueOf(r.listencount));
        item.put("mmido", "");
        item.put("mobileMusicID", "");
        item.put("mp3sz", String.valueOf(aac(r).length));
        item.put("singer", r.singer);
        item.put("tcmid", "");
        item.put("tcurl", audio);
        item.put("tfns", "111");
        item.put("title", r.title);
        return item;
    }

    private Map<String, Object> resource(String id, String base) {
        Resource resource = data.resources.get(id);
        List<Map<String, Object>> cols = new ArrayList<>();
        if (resource != null) {
            for (ResourceCol col : resource.cols) {
                Map<String, Object> entity = new LinkedHashMap<>();
                entity.put("id", col.id);
                entity.put("name", col.name);
                entity.put("simg", base + "/img/" + col.image + ".png");
                entity.put("targetid", col.targetid);
                entity.put("type", col.type);
                cols.add(entity);
            }
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("cols", cols);
        payload.put("id", id);
        payload.put("name", resource == null ? "" : resource.name);
        payload.put("type", resource == null ? "" : resource.type);
        return envelope(payload, cols.size());
    }

    // ---- config ----

    private List<Map<String, Object>> settingAds(String base) {
        List<Map<String, Object>> ads = new ArrayList<>();
        for (SettingAd ad : data.settingAds) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("big_icon", base + "/img/" + ad.big_icon + ".png");
            item.put("content", ad.content);
            item.put("icon", base + "/img/" + ad.icon + ".png");
            // a path is a page of this server; anything else is an Android package name
            item.put("pack", ad.pack.startsWith("/") ? base + ad.pack : ad.pack);
            item.put("title", ad.title);
            ads.add(item);
        }
        return ads;
    }

    // ---- review-mode feeds ----

    private List<Map<String, Object>> ringGroups(String base) {
        List<Map<String, Object>> groups = new ArrayList<>();
        for (RingGroup group : data.ringGroups) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("bgUrl", base + "/img/ring_group_" + group.id + "_bg.png");
            item.put("contentUrl", base + "/fake/ring/" + group.id + ".json");
            item.put("id", group.id);
            item.put("imgUrl", base + "/img/ring_group_" + group.id + ".png");
            item.put("name", group.name);
            groups.add(item);
        }
        return groups;
    }

    private List<Map<String, Object>> wallpaperGroups(String base) {
        List<Map<String, Object>> groups = new ArrayList<>();
        for (WallpaperGroup group : data.wallpaperGroups) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("contentUrl", base + "/fake/wallpaper/" + group.id + ".json");
            item.put("id", group.id);
            item.put("imgUrl", base + "/img/wallpaper_group_" + group.id + ".png");
            item.put("name", group.name);
            groups.add(item);
        }
        return groups;
    }

    /** The content of one ring or wallpaper group, or null when the path names none. */
    private List<Map<String, Object>> fakeGroup(String path, String base) {
        Matcher m = RING_GROUP.matcher(path);
        if (m.matches()) {
            for (RingGroup group : data.ringGroups) {
                if (group.id.equals(m.group(1))) {
                    List<Map<String, Object>> items = new ArrayList<>();
                    for (String id : group.ringtones) {
                        Ringtone r = ringtonesById.get(id);
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("duration", String.format("%02d:%02d", r.duration / 60, r.duration % 60));
                        item.put("id", r.id);
                        item.put("name", r.title);
                        item.put("url", base + "/audio/" + r.id + ".aac");
                        item.put("isPlaying", false);
                        items.add(item);
                    }
                    return items;
                }
            }
        }
        m = WALLPAPER_GROUP.matcher(path);
        if (m.matches()) {
            for (WallpaperGroup group : data.wallpaperGroups) {
                if (group.id.equals(m.group(1))) {
                    List<Map<String, Object>> items = new ArrayList<>();
                    for (Wallpaper w : group.wallpapers) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("id", w.id);
                        item.put("name", w.name);
                        item.put("urlFixed", base + "/img/wallpaper_" + w.id + "_fixed.png");
                        item.put("urlWide", base + "/img/wallpaper_" + w.id + "_wide.png");
                        items.add(item);
                    }
                    return items;
                }
            }
        }
        return null;
    }

    // ---- generated files ----

    /** A 16-bit mono PCM WAV: a sine tone as long as the ringtone, pitched by its id. */
    static byte[] wav(Ringtone r) {
        int samples = SAMPLE_RATE * r.duration;
        double frequency = 261.63 * Math.pow(2, Math.floorMod(r.id.hashCode(), 24) / 12.0);
        int fade = SAMPLE_RATE / 20;
        ByteBuffer buf = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        buf.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * samples);
        buf.put("WAVE".getBytes(StandardCharsets.US_ASCII));
        buf.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16);
        buf.putShort((short) 1).putShort((short) 1);           // PCM, mono
        buf.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2);        // sample rate, byte rate
        buf.putShort((short) 2).putShort((short) 16);           // block align, bits per sample
        buf.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            double envelope = Math.min(1.0, Math.min(i, samples - 1 - i) / (double) fade);
            double value = Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE) * envelope * 0.4;
            buf.putShort((short) Math.round(value * Short.MAX_VALUE));
        }
        return buf.array();
    }

    /** wav(r) as AAC in ADTS (44.1 kHz, 64 kb/s), encoded once by Debian's ffmpeg. */
    byte[] aac(Ringtone r) {
        return aacById.computeIfAbsent(r.id, id -> {
            try {
                Path wav = Files.createTempFile("standin", ".wav");
                Path aac = Files.createTempFile("standin", ".aac");
                try {
                    Files.write(wav, wav(r));
                    Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-i", wav.toString(),
                            "-ar", "44100", "-b:a", "64k", "-f", "adts", aac.toString()).redirectErrorStream(true).start();
                    String log = new String(ffmpeg.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                    if (ffmpeg.waitFor() != 0) {
                        throw new IllegalStateException("ffmpeg failed on " + id + ": " + log);
                    }
                    return Files.readAllBytes(aac);
                } finally {
                    Files.delete(wav);
                    Files.delete(aac);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * A 64x64 PNG of one solid colour derived from the name. The hash, its high half folded in, is spread over the
     * hue circle by the golden ratio, so neighbouring names (cover_600101, cover_600102; banner_vip, banner_rising)
     * get far-apart hues, and one of three depths of colour for those that the hue alone keeps too close; all kept
     * away from the theme's red of the play icon drawn over the covers and dark enough for the white back arrow
     * drawn over the wallpapers.
     */
    static byte[] png(String name) throws IOException {
        int size = 64;
        int hash = name.hashCode() + (name.hashCode() >>> 16);
        float hue = 0.1f + 0.8f * ((hash * 0x9E3779B9) >>> 8) / (1 << 24);
        int rgb = Color.HSBtoRGB(hue, 0.35f + 0.2f * Math.floorMod(hash, 3), 0.6f) & 0xffffff;
        byte[] raw = new byte[size * (1 + 3 * size)];
        for (int y = 0, p = 0; y < size; y++) {
            raw[p++] = 0;                                       // filter: none
            for (int x = 0; x < size; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        while (!deflater.finished()) {
            compressed.write(chunk, 0, deflater.deflate(chunk));
        }
        deflater.end();

        ByteBuffer header = ByteBuffer.allocate(13);            // big-endian, as PNG wants
        header.putInt(size).putInt(size);
        header.put((byte) 8).put((byte) 2);                     // 8-bit RGB
        header.put((byte) 0).put((byte) 0).put((byte) 0);       // deflate, filter method 0, no interlace
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        pngChunk(out, "IHDR", header.array());
        pngChunk(out, "IDAT", compressed.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        out.write(ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(typeBytes);
        out.write(body);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
