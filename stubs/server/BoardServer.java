/*
 * BoardServer: a local stand-in for the image board's servers (read-only JSON API, media and
 * thumbnails, static flag images, board and thread pages with the post form, posting, the pass
 * sign-in page and the front page with its popular threads). It exists only so that the app and
 * its tests can run against 127.0.0.1; it is not the real service and copies none of its code.
 *
 * Single file, JDK only (com.sun.net.httpserver, javax.imageio). Run it from the repository root:
 *
 *     java stubs/server/BoardServer.java <port> <dataDir>
 *
 * e.g. `java stubs/server/BoardServer.java 8080 stubs/server/data`. It binds 127.0.0.1 only;
 * port 0 takes a free port. Once it listens it prints one line
 * "BoardServer listening on http://127.0.0.1:PORT", which tests wait for.
 *
 * Every host of the real service is served from this one origin on its real paths:
 *   api     /boards.json, /{b}/catalog.json, /{b}/thread/{no}.json, /{b}/archive.json
 *   media   /{b}/{tim}{ext}, /{b}/{tim}s.jpg
 *   static  /image/flags/{b}/{code}.gif, /image/country/{cc}.gif
 *   boards  /{b}/, /{b}/thread/{no}
 *   sys     POST /{b}/post, GET|POST /auth
 *   www     /, /index.php, /remote-config.json
 *
 * What it answers is computed from what it loaded from <dataDir> and from the posts it was sent
 * (numbering, bump order, reply and image counts, thumbnails, md5, sizes). <dataDir> holds:
 *   boards.json                       board settings, in the API's own shape
 *   {b}/thread/{no}.json              {"posts":[OP, replies...]}; file fields may be left out and
 *                                     are then measured from the media file
 *   {b}/media/{tim}{ext}              the posts' files
 *   {b}/deleted.json                  [no, ...] thread numbers that were deleted (answer 404)
 *   passes.json                       [{"token": "...", "pin": "..."}] accepted pass sign-ins
 *   remote-config.json                served as is at /remote-config.json
 * Nothing is written back: new posts and their files live in memory until the process ends.
 *
 * The captcha is a plain stand-in: any non-empty answer in t-response passes. A pass sign-in
 * sets the cookies pass_id and pass_enabled=1; a request carrying pass_enabled=1 needs no answer.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads every board's settings, posts and media into Board objects once at start, then answers
 * each request from that in-memory state through handle, which matches the path and hands it to
 * one builder per route. JSON answers are built fresh for each request by opView and postView over
 * the stored post maps, so counts such as replies and images follow the latest posts. Board routes
 * run inside one lock on the server object, because post changes lastNo, threads, bumped and media
 * while the builders read them; flag images use their own lock. New post numbers continue from the
 * board's highest loaded or deleted number, and file times continue from the highest loaded tim,
 * so load has to finish before the server starts.
 */
public class BoardServer {

    static final Set<String> MEDIA_EXTS = Set.of(".jpg", ".png", ".gif", ".webm", ".mp4");
    static final Pattern MEDIA_PATH = Pattern.compile("(\\d+)(s\\.jpg|\\.jpg|\\.png|\\.gif|\\.webm|\\.mp4)");
    static final DateTimeFormatter NOW_FORMAT =
            DateTimeFormatter.ofPattern("MM/dd/yy(EEE)HH:mm:ss", Locale.US).withZone(ZoneId.of("America/New_York"));
    static final String[] FORTUNES = {
            "Excellent Luck", "Good Luck", "Average Luck", "Bad Luck", "Good news will come to you by mail",
            "You will meet a dark handsome stranger", "Better not tell you now", "Outlook good", "Very Bad Luck",
    };
    static final String[] FORTUNE_COLORS = {
            "#fa8072", "#ff4500", "#ffa500", "#ffd700", "#9acd32", "#32cd32", "#20b2aa", "#1e90ff", "#9370db",
    };

    static class Board {
        final String id;
        final Map<String, Object> config;
        final TreeMap<Long, List<Map<String, Object>>> threads = new TreeMap<>();
        final Map<Long, Long> bumped = new HashMap<>();
        final Set<Long> deleted = new HashSet<>();
        final Map<String, byte[]> media = new HashMap<>();
        final Map<String, byte[]> thumbs = new HashMap<>();
        long lastNo = 0;

        Board(String id, Map<String, Object> config) {
            this.id = id;
            this.config = config;
        }

        int intSetting(String key, int fallback) {
            Object value = config.get(key);
            return value instanceof Number ? ((Number) value).intValue() : fallback;
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> flags() {
            Object value = config.get("board_flags");
            return value instanceof Map ? (Map<String, Object>) value : null;
        }

        /** The thread holding post {@code no}, or null. */
        Long threadOf(long no) {
            for (Map.Entry<Long, List<Map<String, Object>>> entry : threads.entrySet()) {
                for (Map<String, Object> post : entry.getValue()) {
                    if (num(post.get("no")) == no) return entry.getKey();
                }
            }
            return null;
        }
    }

    final Path dataDir;
    final Map<String, Board> boards = new LinkedHashMap<>();
    final List<Map<String, String>> passes = new ArrayList<>();
    final Map<String, byte[]> flagImages = new HashMap<>();
    long lastTim = 0;

    BoardServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java stubs/server/BoardServer.java <port> <dataDir>");
            System.exit(2);
        }
        BoardServer server = new BoardServer(Path.of(args[1]));
        server.load();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        http.createContext("/", exchange -> {
            try {
                server.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    server.send(exchange, 500, "text/plain", "Internal error".getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                }
            } finally {
                exchange.close();
            }
        });
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        System.out.println("BoardServer listening on http://127.0.0.1:" + http.getAddress().getPort());
        System.out.flush();
    }

    // ---------------------------------------------------------------- loading

    @SuppressWarnings("unchecked")
    void load() throws IOException {
        Map<String, Object> boardsJson = (Map<String, Object>) Json.parse(read(dataDir.resolve("boards.json")));
        for (Object item : (List<Object>) boardsJson.get("boards")) {
            Map<String, Object> config = (Map<String, Object>) item;
            String id = (String) config.get("board");
            Board board = new Board(id, config);
            boards.put(id, board);
            Path boardDir = dataDir.resolve(id);
            Path mediaDir = boardDir.resolve("media");
            if (Files.isDirectory(mediaDir)) {
                try (var files = Files.list(mediaDir)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        board.media.put(file.getFileName().toString(), Files.readAllBytes(file));
                    }
                }
            }
            Path deleted = boardDir.resolve("deleted.json");
            if (Files.exists(deleted)) {
                for (Object no : (List<Object>) Json.parse(read(deleted))) board.deleted.add(num(no));
            }
            Path threadDir = boardDir.resolve("thread");
            if (Files.isDirectory(threadDir)) {
                try (var files = Files.list(threadDir)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        Map<String, Object> thread = (Map<String, Object>) Json.parse(read(file));
                        List<Map<String, Object>> posts = new ArrayList<>();
                        for (Object post : (List<Object>) thread.get("posts")) posts.add((Map<String, Object>) post);
                        long no = num(posts.get(0).get("no"));
                        for (Map<String, Object> post : posts) {
                            measureFile(board, post, post == posts.get(0));
                            board.lastNo = Math.max(board.lastNo, num(post.get("no")));
                            if (post.containsKey("tim")) lastTim = Math.max(lastTim, num(post.get("tim")));
                        }
                        board.threads.put(no, posts);
                        board.bumped.put(no, num(posts.get(posts.size() - 1).get("time")));
                    }
                }
            }
            for (long no : board.deleted) board.lastNo = Math.max(board.lastNo, no);
        }
        Path passFile = dataDir.resolve("passes.json");
        if (Files.exists(passFile)) {
            for (Object item : (List<Object>) Json.parse(read(passFile))) {
                Map<String, String> pass = new HashMap<>();
                ((Map<String, Object>) item).forEach((k, v) -> pass.put(k, String.valueOf(v)));
                passes.add(pass);
            }
        }
    }

    static String read(Path path) throws IOException {
        return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
    }

    /** Fills the file fields a post leaves out (fsize, md5, w, h, tn_w, tn_h) from its stored file. */
    void measureFile(Board board, Map<String, Object> post, boolean isOp) {
        if (!post.containsKey("tim") || !post.containsKey("ext")) return;
        byte[] bytes = board.media.get(num(post.get("tim")) + (String) post.get("ext"));
        if (bytes == null) return;
        post.putIfAbsent("fsize", (long) bytes.length);
        post.putIfAbsent("md5", md5Base64(bytes));
        if (!post.containsKey("w") || !post.containsKey("h")) {
            int[] size = mediaSize(bytes, (String) post.get("ext"));
            post.put("w", (long) size[0]);
            post.put("h", (long) size[1]);
        }
        if (!post.containsKey("tn_w") || !post.containsKey("tn_h")) {
            int[] tn = thumbnailSize((int) num(post.get("w")), (int) num(post.get("h")), isOp);
            post.put("tn_w", (long) tn[0]);
            post.put("tn_h", (long) tn[1]);
        }
    }

    // ---------------------------------------------------------------- routing

    void handle(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.substring(1).split("/", -1);

        if (path.equals("/") || path.equals("/index.php")) {
            sendHtml(exchange, 200, frontPage());
            return;
        }
        if (path.equals("/boards.json")) {
            sendJson(exchange, boardsJson());
            return;
        }
        if (path.equals("/remote-config.json")) {
            Path file = dataDir.resolve("remote-config.json");
            if (Files.exists(file)) send(exchange, 200, "application/json", Files.readAllBytes(file));
            else notFound(exchange);
            return;
        }
        if (path.equals("/auth")) {
            auth(exchange);
            return;
        }
        if (parts.length == 4 && parts[0].equals("image") && parts[1].equals("flags") && parts[3].endsWith(".gif")) {
            Board board = boards.get(parts[2]);
            Map<String, Object> flags = board == null ? null : board.flags();
            String code = parts[3].substring(0, parts[3].length() - 4).toUpperCase(Locale.ROOT);
            if (flags == null || !flags.containsKey(code)) notFound(exchange);
            else send(exchange, 200, "image/gif", flagImage("board:" + board.id + ":" + code));
            return;
        }
        if (parts.length == 3 && parts[0].equals("image") && parts[1].equals("country") && parts[2].matches("[a-z]{2}\\.gif")) {
            send(exchange, 200, "image/gif", flagImage("country:" + parts[2].substring(0, 2)));
            return;
        }

        Board board = parts.length >= 2 ? boards.get(parts[0]) : null;
        if (board == null) {
            notFound(exchange);
            return;
        }
        synchronized (this) {
            if (parts.length == 2 && parts[1].isEmpty()) {
                sendHtml(exchange, 200, boardPage(board, null));
            } else if (parts.length == 2 && parts[1].equals("catalog.json")) {
                sendJson(exchange, catalog(board));
            } else if (parts.length == 2 && parts[1].equals("archive.json")) {
                sendJson(exchange, archive(board));
            } else if (parts.length == 2 && parts[1].equals("post") && method.equals("POST")) {
                sendHtml(exchange, 200, post(exchange, board));
            } else if (parts.length == 2 && MEDIA_PATH.matcher(parts[1]).matches()) {
                media(exchange, board, parts[1]);
            } else if (parts.length >= 3 && parts[1].equals("thread")) {
                boolean json = parts[2].endsWith(".json");
                String number = json ? parts[2].substring(0, parts[2].length() - 5) : parts[2];
                List<Map<String, Object>> thread = number.matches("\\d+") && !board.deleted.contains(Long.parseLong(number))
                        ? board.threads.get(Long.parseLong(number)) : null;
                if (thread == null) notFound(exchange);
                else if (json) sendJson(exchange, threadJson(board, thread));
                else sendHtml(exchange, 200, boardPage(board, thread));
            } else {
                notFound(exchange);
            }
        }
    }

    // ---------------------------------------------------------------- JSON API

    Map<String, Object> boardsJson() {
        List<Object> list = new ArrayList<>();
        for (Board board : boards.values()) list.add(board.config);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("boards", list);
        return result;
    }

    /** The OP as the API shows it: its stored fields plus the counts worked out over the thread. */
    Map<String, Object> opView(Board board, List<Map<String, Object>> thread) {
        Map<String, Object> op = postView(thread.get(0));
        int replies = thread.size() - 1;
        int images = 0;
        Set<String> posters = new HashSet<>();
        for (Map<String, Object> post : thread) {
            if (post != thread.get(0) && post.containsKey("tim")) images++;
            posters.add(String.valueOf(post.getOrDefault("id", post.getOrDefault("name", "Anonymous"))));
        }
        op.put("replies", (long) replies);
        op.put("images", (long) images);
        if (replies >= board.intSetting("bump_limit", 300)) op.put("bumplimit", 1L);
        if (images >= board.intSetting("image_limit", 150)) op.put("imagelimit", 1L);
        // unique_ips here counts distinct poster ids, or names when a post has no id, rather than
        // distinct addresses as the real API does; with anonymous posts and no ids, a whole thread
        // counts as one poster.
        if (!op.containsKey("archived")) op.put("unique_ips", (long) posters.size());
        return op;
    }

    Map<String, Object> postView(Map<String, Object> post) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("no", post.get("no"));
        view.put("resto", post.get("resto"));
        view.put("now", NOW_FORMAT.format(Instant.ofEpochSecond(num(post.get("time")))));
        post.forEach((k, v) -> {
            if (!k.startsWith("_")) view.putIfAbsent(k, v);
        });
        return view;
    }

    Map<String, Object> threadJson(Board board, List<Map<String, Object>> thread) {
        List<Object> posts = new ArrayList<>();
        posts.add(opView(board, thread));
        for (int i = 1; i < thread.size(); i++) posts.add(postView(thread.get(i)));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("posts", posts);
        return result;
    }

    /** Live threads in bump order, stickies first. */
    List<Long> liveThreads(Board board) {
        List<Long> live = new ArrayList<>();
        for (Map.Entry<Long, List<Map<String, Object>>> entry : board.threads.entrySet()) {
            if (!board.deleted.contains(entry.getKey()) && !entry.getValue().get(0).containsKey("archived")) {
                live.add(entry.getKey());
            }
        }
        live.sort(Comparator.<Long>comparingLong(no -> board.threads.get(no).get(0).containsKey("sticky") ? 0 : 1)
                .thenComparing(Comparator.<Long>comparingLong(no -> board.bumped.getOrDefault(no, 0L)).reversed()));
        return live;
    }

    List<Object> catalog(Board board) {
        int perPage = Math.max(1, board.intSetting("per_page", 15));
        List<Object> pages = new ArrayList<>();
        List<Long> live = liveThreads(board);
        // No thread is ever pruned into the archive: the real boards drop threads past their last
        // page, but here every live thread stays, so the catalog can hold more pages than the
        // board's settings allow.
        for (int start = 0; start < live.size(); start += perPage) {
            List<Object> threads = new ArrayList<>();
            for (long no : live.subList(start, Math.min(live.size(), start + perPage))) {
                List<Map<String, Object>> thread = board.threads.get(no);
                Map<String, Object> op = opView(board, thread);
                List<Map<String, Object>> replies = thread.subList(1, thread.size());
                List<Map<String, Object>> last = replies.subList(Math.max(0, replies.size() - 5), replies.size());
                long lastImages = last.stream().filter(p -> p.containsKey("tim")).count();
                op.put("omitted_posts", (long) (replies.size() - last.size()));
                op.put("omitted_images", num(op.get("images")) - lastImages);
                if (!last.isEmpty()) {
                    List<Object> lastViews = new ArrayList<>();
                    for (Map<String, Object> post : last) lastViews.add(postView(post));
                    op.put("last_replies", lastViews);
                }
                op.put("last_modified", num(thread.get(thread.size() - 1).get("time")));
                threads.add(op);
            }
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("page", (long) (start / perPage + 1));
            page.put("threads", threads);
            pages.add(page);
        }
        return pages;
    }

    List<Object> archive(Board board) {
        List<Object> archived = new ArrayList<>();
        board.threads.forEach((no, thread) -> {
            if (!board.deleted.contains(no) && thread.get(0).containsKey("archived")) archived.add(no);
        });
        return archived;
    }

    // ---------------------------------------------------------------- media

    void media(HttpExchange exchange, Board board, String name) throws IOException {
        byte[] bytes;
        String type;
        if (name.endsWith("s.jpg")) {
            bytes = thumbnail(board, Long.parseLong(name.substring(0, name.length() - 5)));
            type = "image/jpeg";
        } else {
            bytes = board.media.get(name);
            type = contentType(name.substring(name.lastIndexOf('.')));
        }
        if (bytes == null) {
            notFound(exchange);
            return;
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher matcher = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        if (matcher != null && matcher.matches() && !(matcher.group(1).isEmpty() && matcher.group(2).isEmpty())) {
            long start;
            long end;
            if (matcher.group(1).isEmpty()) {
                start = Math.max(0, bytes.length - Long.parseLong(matcher.group(2)));
                end = bytes.length - 1;
            } else {
                start = Long.parseLong(matcher.group(1));
                end = matcher.group(2).isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Long.parseLong(matcher.group(2)));
            }
            if (start >= bytes.length || start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                send(exchange, 416, type, new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
            byte[] slice = new byte[(int) (end - start + 1)];
            System.arraycopy(bytes, (int) start, slice, 0, slice.length);
            send(exchange, 206, type, slice);
            return;
        }
        send(exchange, 200, type, bytes);
    }

    static String contentType(String ext) {
        switch (ext) {
            case ".jpg": return "image/jpeg";
            case ".png": return "image/png";
            case ".gif": return "image/gif";
            case ".webm": return "video/webm";
            case ".mp4": return "video/mp4";
            default: return "application/octet-stream";
        }
    }

    /** The thumbnail of the post whose file is {@code tim}: the picture scaled to tn_w x tn_h, or a plain tile for a video. */
    byte[] thumbnail(Board board, long tim) throws IOException {
        String key = Long.toString(tim);
        if (board.thumbs.containsKey(key)) return board.thumbs.get(key);
        Map<String, Object> post = null;
        for (List<Map<String, Object>> thread : board.threads.values()) {
            for (Map<String, Object> candidate : thread) {
                if (candidate.containsKey("tim") && num(candidate.get("tim")) == tim) post = candidate;
            }
        }
        if (post == null) return null;
        byte[] bytes = board.media.get(tim + (String) post.get("ext"));
        if (bytes == null) return null;
        int width = (int) Math.max(1, num(post.get("tn_w")));
        int height = (int) Math.max(1, num(post.get("tn_h")));
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(bytes));
        BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        if (source != null) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);
            g.drawImage(source, 0, 0, width, height, null);
        } else {
            // A video: no decoder here, so a dark tile with a play triangle stands for its first frame.
            g.setColor(new Color(40, 40, 48));
            g.fillRect(0, 0, width, height);
            g.setColor(new Color(230, 230, 230));
            int size = Math.max(4, Math.min(width, height) / 3);
            g.fillPolygon(new int[]{width / 2 - size / 2, width / 2 - size / 2, width / 2 + size / 2},
                    new int[]{height / 2 - size / 2, height / 2 + size / 2, height / 2}, 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        board.thumbs.put(key, out.toByteArray());
        return out.toByteArray();
    }

    static int[] thumbnailSize(int width, int height, boolean isOp) {
        int max = isOp ? 250 : 125;
        if (width <= 0 || height <= 0) return new int[]{max, max};
        double scale = Math.min(1.0, Math.min((double) max / width, (double) max / height));
        return new int[]{Math.max(1, (int) Math.round(width * scale)), Math.max(1, (int) Math.round(height * scale))};
    }

    /** Width and height of a picture (ImageIO) or a video (WebM PixelWidth/PixelHeight, MP4 tkhd); 0x0 when unknown. */
    static int[] mediaSize(byte[] bytes, String ext) {
        try {
            if (ext.equals(".webm")) return webmSize(bytes);
            if (ext.equals(".mp4")) return mp4Size(bytes);
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if (image != null) return new int[]{image.getWidth(), image.getHeight()};
        } catch (Exception ignored) {
        }
        return new int[]{0, 0};
    }

    static int[] webmSize(byte[] b) {
        // Inside the Video element (0xE0) the first PixelWidth (0xB0) and PixelHeight (0xBA) hold the size.
        for (int i = 0; i + 1 < b.length; i++) {
            if ((b[i] & 0xFF) != 0xE0) continue;
            int width = -1;
            int height = -1;
            for (int j = i + 2; j + 2 < b.length && j < i + 64; j++) {
                int id = b[j] & 0xFF;
                int sizeByte = b[j + 1] & 0xFF;
                if ((id == 0xB0 || id == 0xBA) && sizeByte >= 0x81 && sizeByte <= 0x84 && j + 1 + (sizeByte - 0x80) < b.length) {
                    int value = 0;
                    for (int k = 0; k < sizeByte - 0x80; k++) value = (value << 8) | (b[j + 2 + k] & 0xFF);
                    if (id == 0xB0 && width < 0) width = value;
                    if (id == 0xBA && height < 0) height = value;
                    j += 1 + (sizeByte - 0x80);
                }
                if (width > 0 && height > 0) return new int[]{width, height};
            }
        }
        return new int[]{0, 0};
    }

    static int[] mp4Size(byte[] b) {
        for (int i = 4; i + 4 <= b.length; i++) {
            if (b[i] == 't' && b[i + 1] == 'k' && b[i + 2] == 'h' && b[i + 3] == 'd') {
                int size = ((b[i - 4] & 0xFF) << 24) | ((b[i - 3] & 0xFF) << 16) | ((b[i - 2] & 0xFF) << 8) | (b[i - 1] & 0xFF);
                int end = i - 4 + size;
                if (end > b.length || size < 16) break;
                int width = ((b[end - 8] & 0xFF) << 8) | (b[end - 7] & 0xFF);
                int height = ((b[end - 4] & 0xFF) << 8) | (b[end - 3] & 0xFF);
                if (width > 0 && height > 0) return new int[]{width, height};
            }
        }
        return new int[]{0, 0};
    }

    /** A small three-band GIF whose colours follow from the flag's code. */
    byte[] flagImage(String key) throws IOException {
        synchronized (flagImages) {
            byte[] cached = flagImages.get(key);
            if (cached != null) return cached;
            int hash = key.hashCode();
            BufferedImage image = new BufferedImage(16, 11, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            for (int band = 0; band < 3; band++) {
                int shift = band * 8;
                g.setColor(new Color(((hash >>> shift) & 0xFF) | 0x40, ((hash >>> (shift + 5)) & 0xFF) | 0x20, ((hash >>> (shift + 11)) & 0xFF)));
                g.fillRect(0, band * 11 / 3, 16, 11 / 3 + 1);
            }
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "gif", out);
            flagImages.put(key, out.toByteArray());
            return out.toByteArray();
        }
    }

    // ---------------------------------------------------------------- posting

    String post(HttpExchange exchange, Board board) throws Exception {
        Map<String, String> fields = new HashMap<>();
        Map<String, Object[]> files = new HashMap<>();
        readForm(exchange, fields, files);
        boolean hasPass = "1".equals(cookies(exchange).get("pass_enabled"));

        String resto = fields.getOrDefault("resto", "").trim();
        List<Map<String, Object>> thread = null;
        if (!resto.isEmpty() && !resto.equals("0")) {
            long threadNo = resto.matches("\\d+") ? Long.parseLong(resto) : -1;
            thread = board.deleted.contains(threadNo) ? null : board.threads.get(threadNo);
            if (thread == null) return errorPage("Thread specified does not exist.");
            if (thread.get(0).containsKey("closed") || thread.get(0).containsKey("archived")) {
                return errorPage("You cannot reply to this thread anymore.");
            }
        }
        String subject = fields.getOrDefault("sub", "").trim();
        String comment = fields.getOrDefault("com", "").replace("\r\n", "\n");
        Object[] upload = files.get("upfile");
        boolean hasFile = upload != null && ((byte[]) upload[1]).length > 0;

        if (!hasPass && fields.getOrDefault("t-response", "").trim().isEmpty()) {
            return errorPage("You forgot to solve the CAPTCHA. Please try again.");
        }
        if (thread == null && !hasFile) return errorPage("No file selected.");
        if (thread == null && subject.isEmpty() && board.intSetting("require_subject", 0) == 1) {
            return errorPage("You must enter a subject.");
        }
        if (thread != null && !hasFile && comment.trim().isEmpty()) return errorPage("No text entered.");
        if (comment.length() > board.intSetting("max_comment_chars", 2000)) {
            return errorPage("Comment too long (" + comment.length() + "/" + board.intSetting("max_comment_chars", 2000) + ").");
        }

        // No post cooldown and no duplicate-file check run here, so one client can post the same
        // file repeatedly and without pause; the real service refuses both.
        long now = System.currentTimeMillis();
        long no = ++board.lastNo;
        Map<String, Object> post = new LinkedHashMap<>();
        post.put("no", no);
        post.put("resto", thread == null ? 0L : num(thread.get(0).get("no")));
        post.put("time", now / 1000);
        String name = fields.getOrDefault("name", "").trim();
        int hashIndex = name.indexOf('#');
        if (hashIndex >= 0) {
            // The tripcode is the first ten base64 characters of the MD5 of the text after '#', so
            // the same password does not give the tripcode the real site would show.
            post.put("trip", "!" + md5Base64(name.substring(hashIndex + 1).getBytes(StandardCharsets.UTF_8)).substring(0, 10));
            name = name.substring(0, hashIndex).trim();
        }
        post.put("name", name.isEmpty() ? "Anonymous" : escape(name));
        long threadNo = thread == null ? no : num(thread.get(0).get("no"));
        if (board.intSetting("user_ids", 0) == 1) {
            post.put("id", md5Base64((exchange.getRemoteAddress().getAddress().getHostAddress() + "/" + threadNo)
                    .getBytes(StandardCharsets.UTF_8)).substring(0, 8).replace('+', 'x').replace('/', 'y'));
        }
        if (board.intSetting("country_flags", 0) == 1) {
            // Every post gets the fixed code XX and the name Unknown, whereas the real service
            // derives the country from the poster's address.
            post.put("country", "XX");
            post.put("country_name", "Unknown");
        }
        Map<String, Object> flags = board.flags();
        String flag = fields.getOrDefault("flag", "").toUpperCase(Locale.ROOT);
        if (flags != null && flags.containsKey(flag)) {
            post.put("board_flag", flag);
            post.put("flag_name", flags.get(flag));
        }
        if (thread == null && !subject.isEmpty()) post.put("sub", escape(subject));
        String options = fields.getOrDefault("email", "").toLowerCase(Locale.ROOT);
        String markup = markup(board, thread, comment);
        if (options.contains("fortune")) {
            int pick = (int) Math.floorMod(no * 31 + now, FORTUNES.length);
            markup += "<span class=\"fortune\" style=\"color:" + FORTUNE_COLORS[pick] + "\"><br><br><b>Your fortune: "
                    + FORTUNES[pick] + "</b></span>";
        }
        if (!markup.isEmpty()) post.put("com", markup);

        if (hasFile) {
            String filename = (String) upload[0];
            byte[] bytes = (byte[]) upload[1];
            int dot = filename.lastIndexOf('.');
            String ext = dot < 0 ? "" : filename.substring(dot).toLowerCase(Locale.ROOT).replace(".jpeg", ".jpg");
            if (!MEDIA_EXTS.contains(ext)) return errorPage("Upload failed: unsupported file type.");
            int limit = ext.equals(".webm") || ext.equals(".mp4")
                    ? board.intSetting("max_webm_filesize", 3145728) : board.intSetting("max_filesize", 4194304);
            if (bytes.length > limit) return errorPage("File too large.");
            if (thread != null && num(opView(board, thread).get("images")) >= board.intSetting("image_limit", 150)) {
                return errorPage("Maximum number of images reached.");
            }
            int[] size = mediaSize(bytes, ext);
            if (size[0] == 0 && !(ext.equals(".webm") || ext.equals(".mp4"))) return errorPage("Upload failed: the file is not a readable image.");
            long tim = Math.max(now, lastTim + 1);
            lastTim = tim;
            post.put("tim", tim);
            post.put("filename", escape(dot < 0 ? filename : filename.substring(0, dot)));
            post.put("ext", ext);
            if (fields.containsKey("spoiler") && board.intSetting("spoilers", 0) == 1) post.put("spoiler", 1L);
            board.media.put(tim + ext, bytes);
            measureFile(board, post, thread == null);
        }

        if (thread == null) {
            thread = new ArrayList<>();
            thread.add(post);
            board.threads.put(no, thread);
            board.bumped.put(no, now / 1000);
        } else {
            thread.add(post);
            if (!options.contains("sage") && thread.size() - 1 <= board.intSetting("bump_limit", 300)) {
                board.bumped.put(threadNo, now / 1000);
            }
        }
        long shownThread = thread.size() == 1 ? 0 : threadNo;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Post successful!</title>"
                + "<meta http-equiv=\"refresh\" content=\"1;URL=/" + board.id + "/thread/" + threadNo + "#p" + no + "\"></head>"
                + "<body><h1 style=\"text-align:center\">Post successful!</h1><!-- thread:" + shownThread + ",no:" + no + " --></body></html>";
    }

    /** Turns a typed comment into the API's comment markup. */
    String markup(Board board, List<Map<String, Object>> thread, String text) {
        if (text.trim().isEmpty()) return "";
        Pattern quote = Pattern.compile(">>>/([a-z0-9]+)/(\\d+)|>>(\\d+)");
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\n", -1)) {
            StringBuilder out = new StringBuilder();
            Matcher matcher = quote.matcher(line);
            int last = 0;
            while (matcher.find()) {
                out.append(spoilers(escape(line.substring(last, matcher.start()))));
                out.append(quoteLink(board, thread, matcher));
                last = matcher.end();
            }
            out.append(spoilers(escape(line.substring(last))));
            String converted = out.toString();
            boolean greentext = line.startsWith(">") && !line.matches(">>\\d+.*") && !line.startsWith(">>>/");
            lines.add(greentext ? "<span class=\"quote\">" + converted + "</span>" : converted);
        }
        return String.join("<br>", lines);
    }

    String quoteLink(Board board, List<Map<String, Object>> thread, Matcher matcher) {
        if (matcher.group(3) != null) {
            long target = Long.parseLong(matcher.group(3));
            String label = "&gt;&gt;" + target;
            if (thread != null && thread.stream().anyMatch(p -> num(p.get("no")) == target)) {
                return "<a href=\"#p" + target + "\" class=\"quotelink\">" + label + "</a>";
            }
            Long targetThread = board.deleted.contains(target) ? null : board.threadOf(target);
            if (targetThread != null) {
                return "<a href=\"/" + board.id + "/thread/" + targetThread + "#p" + target + "\" class=\"quotelink\">" + label + "</a>";
            }
            return "<span class=\"deadlink\">" + label + "</span>";
        }
        String label = "&gt;&gt;&gt;/" + matcher.group(1) + "/" + matcher.group(2);
        Board other = boards.get(matcher.group(1));
        long target = Long.parseLong(matcher.group(2));
        Long targetThread = other == null || other.deleted.contains(target) ? null : other.threadOf(target);
        if (targetThread == null) return "<span class=\"deadlink\">" + label + "</span>";
        // The literal host is what the app's link patterns look for; the link is never fetched.
        return "<a href=\"//boards.4chan.org/" + other.id + "/thread/" + targetThread + "#p" + target + "\" class=\"quotelink\">" + label + "</a>";
    }

    static String spoilers(String escaped) {
        return escaped.replace("[spoiler]", "<s>").replace("[/spoiler]", "</s>");
    }

    static String errorPage(String message) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>4chan - Error</title></head><body>"
                + "<table style=\"text-align:center;width:100%;height:300px;\"><tr><td><span id=\"errmsg\" style=\"color:red;\">Error: "
                + escape(message) + "</span><br><br>[<a href=\"javascript:history.back()\">Return</a>]</td></tr></table></body></html>";
    }

    // ---------------------------------------------------------------- pass sign-in

    void auth(HttpExchange exchange) throws Exception {
        Map<String, String> cookies = cookies(exchange);
        boolean authorized = "1".equals(cookies.get("pass_enabled"));
        String message = null;
        if (exchange.getRequestMethod().equals("POST")) {
            Map<String, String> fields = new HashMap<>();
            readForm(exchange, fields, new HashMap<>());
            if (fields.containsKey("logout")) {
                exchange.getResponseHeaders().add("Set-Cookie", "pass_id=; Path=/; Max-Age=0");
                exchange.getResponseHeaders().add("Set-Cookie", "pass_enabled=; Path=/; Max-Age=0");
                authorized = false;
                message = "<div class=\"msg-success\">You are now logged out.</div>";
            } else {
                String token = fields.getOrDefault("id", "").trim();
                String pin = fields.getOrDefault("pin", "").trim();
                boolean valid = passes.stream().anyMatch(p -> p.get("token").equals(token) && p.get("pin").equals(pin));
                if (valid) {
                    String maxAge = fields.containsKey("long_login") ? "; Max-Age=31536000" : "";
                    exchange.getResponseHeaders().add("Set-Cookie", "pass_id=" + md5Base64(token.getBytes(StandardCharsets.UTF_8))
                            .replace('+', '-').replace('/', '_').replace("=", "") + "; Path=/; HttpOnly" + maxAge);
                    exchange.getResponseHeaders().add("Set-Cookie", "pass_enabled=1; Path=/" + maxAge);
                    authorized = true;
                    message = "<div class=\"msg-success\">Success! Your device is now authorized.</div>";
                } else {
                    message = "<div class=\"msg-error\">Incorrect token or PIN</div>";
                }
            }
        }
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>4chan Pass</title></head><body>");
        page.append("<h2>4chan Pass (stand-in)</h2>");
        // The message stands on a line of its own, as in a page's usual markup; the app reads it up to the line's end.
        if (message != null) page.append("\n").append(message).append("\n");
        if (authorized) {
            page.append("<p>You are using a 4chan Pass on this device.</p>")
                    .append("<form method=\"post\" action=\"/auth\"><input type=\"hidden\" name=\"logout\" value=\"1\">")
                    .append("<button id=\"logout-btn\" type=\"submit\">Logout</button></form>");
        } else {
            page.append("<form id=\"auth-form\" method=\"post\" action=\"/auth\">")
                    .append("<input id=\"field-id\" name=\"id\" type=\"text\" placeholder=\"Token\">")
                    .append("<input id=\"field-pin\" name=\"pin\" type=\"number\" placeholder=\"PIN\">")
                    .append("<label><input id=\"field-long-login\" name=\"long_login\" type=\"checkbox\" checked> Remember this device for 1 year</label>")
                    .append("<button id=\"auth-btn\" type=\"submit\">Submit</button></form>");
        }
        sendHtml(exchange, 200, page.append("</body></html>").toString());
    }

    // ---------------------------------------------------------------- HTML pages

    String boardPage(Board board, List<Map<String, Object>> thread) {
        String title = "/" + board.id + "/ - " + escape(String.valueOf(board.config.get("title")));
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body>");
        page.append("<div id=\"boardNavDesktop\" class=\"desktop\">");
        for (Board other : boards.values()) page.append("<a href=\"/").append(other.id).append("/\">").append(other.id).append("</a> ");
        page.append("</div><div class=\"boardBanner\"><div class=\"boardTitle\">").append(title).append("</div></div><hr>");
        boolean open = thread == null || !(thread.get(0).containsKey("closed") || thread.get(0).containsKey("archived"));
        if (open) {
            page.append("<div id=\"togglePostFormLink\" class=\"desktop\">[<a href=\"#postForm\">")
                    .append(thread == null ? "Start a New Thread" : "Post a Reply").append("</a>]</div>");
            page.append(postForm(board, thread));
        } else {
            page.append("<div class=\"closed\">Thread archived or closed. You cannot reply anymore.</div>");
        }
        page.append("<hr><div class=\"navLinks desktop\">[<a href=\"/").append(board.id).append("/\">Return</a>]</div>");
        page.append("<form name=\"delform\" id=\"delform\"><div class=\"board\">");
        List<Map<String, Object>> posts = new ArrayList<>();
        if (thread != null) posts.addAll(thread);
        else for (long no : liveThreads(board)) posts.add(board.threads.get(no).get(0));
        for (Map<String, Object> post : posts) {
            long no = num(post.get("no"));
            page.append("<div class=\"postContainer\" id=\"pc").append(no).append("\"><div class=\"post\" id=\"p").append(no).append("\">");
            if (post.containsKey("tim")) {
                page.append("<a class=\"fileThumb\" href=\"/").append(board.id).append("/").append(num(post.get("tim"))).append(post.get("ext"))
                        .append("\"><img src=\"/").append(board.id).append("/").append(num(post.get("tim"))).append("s.jpg\" width=\"")
                        .append(num(post.get("tn_w"))).append("\" height=\"").append(num(post.get("tn_h"))).append("\"></a>");
            }
            if (post.containsKey("sub")) page.append("<span class=\"subject\">").append(post.get("sub")).append("</span> ");
            page.append("<span class=\"name\">").append(post.get("name")).append("</span> No.");
            if (thread == null) page.append("<a href=\"/").append(board.id).append("/thread/").append(no).append("\">").append(no).append("</a>");
            else page.append(no);
            page.append("<blockquote class=\"postMessage\">").append(post.getOrDefault("com", "")).append("</blockquote></div></div>");
        }
        page.append("</div></form><div class=\"pagelist desktop\"></div></body></html>");
        return page.toString();
    }

    String postForm(Board board, List<Map<String, Object>> thread) {
        StringBuilder form = new StringBuilder();
        form.append("<form name=\"post\" id=\"postForm\" action=\"/").append(board.id)
                .append("/post\" method=\"post\" enctype=\"multipart/form-data\">")
                .append("<input type=\"hidden\" name=\"MAX_FILE_SIZE\" value=\"").append(board.intSetting("max_filesize", 4194304)).append("\">")
                .append("<input type=\"hidden\" name=\"mode\" value=\"regist\">");
        if (thread != null) form.append("<input type=\"hidden\" name=\"resto\" value=\"").append(num(thread.get(0).get("no"))).append("\">");
        form.append("<table class=\"postForm\" id=\"postFormTable\"><tbody>")
                .append("<tr data-type=\"Name\"><td>Name</td><td><input name=\"name\" type=\"text\" placeholder=\"Anonymous\"></td></tr>")
                .append("<tr data-type=\"Options\"><td>Options</td><td><input name=\"email\" type=\"text\"></td></tr>")
                .append("<tr data-type=\"Subject\"><td>Subject</td><td><input name=\"sub\" type=\"text\"><input type=\"submit\" value=\"Post\"></td></tr>")
                .append("<tr data-type=\"Comment\"><td>Comment</td><td><textarea name=\"com\" cols=\"48\" rows=\"4\"></textarea></td></tr>")
                .append("<tr id=\"captchaFormPart\"><td>Verification</td><td><div id=\"t-root\">")
                .append("<button type=\"button\" id=\"t-load\">Get Captcha</button>")
                .append("<div id=\"t-help\">Stand-in verification: type any text below.</div>")
                .append("<input type=\"range\" id=\"t-slider\" min=\"0\" max=\"100\" value=\"0\">")
                .append("<input type=\"text\" id=\"t-resp\" name=\"t-response\" placeholder=\"Type the CAPTCHA here\" autocomplete=\"off\">")
                .append("</div><div class=\"passNotice\">4chan Pass users can bypass this verification.</div></td></tr>")
                .append("<tr data-type=\"File\"><td>File</td><td><input id=\"postFile\" name=\"upfile\" type=\"file\">");
        if (board.intSetting("spoilers", 0) == 1) {
            form.append("<span class=\"desktop\"><label><input type=\"checkbox\" name=\"spoiler\" value=\"on\"> Spoiler?</label></span>");
        }
        form.append("</td></tr>");
        Map<String, Object> flags = board.flags();
        if (flags != null) {
            form.append("<tr data-type=\"Flag\"><td>Flag</td><td><select name=\"flag\"><option value=\"0\">Geographic Location</option>");
            flags.forEach((code, name) -> form.append("<option value=\"").append(code).append("\">").append(escape(String.valueOf(name))).append("</option>"));
            form.append("</select></td></tr>");
        }
        form.append("<tr class=\"rules\"><td colspan=\"2\"><ul class=\"rules\"><li>Please read the Rules and FAQ before posting.</li></ul></td></tr>")
                .append("</tbody></table></form>");
        return form.toString();
    }

    /** The front page: a popular-threads block made from the most-replied live threads of worksafe boards. */
    String frontPage() {
        List<Object[]> candidates = new ArrayList<>();
        synchronized (this) {
            for (Board board : boards.values()) {
                if (board.intSetting("ws_board", 1) != 1) continue;
                for (long no : liveThreads(board)) {
                    List<Map<String, Object>> thread = board.threads.get(no);
                    if (thread.get(0).containsKey("tim")) candidates.add(new Object[]{board, thread});
                }
            }
        }
        candidates.sort(Comparator.comparingInt((Object[] c) -> ((List<?>) c[1]).size()).reversed());
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>4chan</title></head><body>")
                .append("<div id=\"popular-threads\" class=\"box-outer top-box\"><div class=\"boxbar\"><h2>Popular Threads</h2></div>")
                .append("<div class=\"boxcontent\">");
        for (Object[] candidate : candidates.subList(0, Math.min(8, candidates.size()))) {
            Board board = (Board) candidate[0];
            @SuppressWarnings("unchecked")
            Map<String, Object> op = ((List<Map<String, Object>>) candidate[1]).get(0);
            long no = num(op.get("no"));
            String teaser = String.valueOf(op.getOrDefault("com", "")).replaceAll("<br>", " ").replaceAll("<[^>]*>", "");
            if (teaser.length() > 120) teaser = teaser.substring(0, 120) + "...";
            // The literal host in the link is what the app's popular-thread parser matches.
            page.append("<div class=\"c-thread\"><div class=\"c-board\">").append(escape(String.valueOf(board.config.get("title"))))
                    .append("</div><a class=\"boardlink\" href=\"//boards.4chan.org/").append(board.id).append("/thread/").append(no)
                    .append("\"><img class=\"c-thumb\" src=\"/").append(board.id).append("/").append(num(op.get("tim")))
                    .append("s.jpg\" width=\"").append(num(op.get("tn_w"))).append("\" height=\"").append(num(op.get("tn_h")))
                    .append("\"></a><div class=\"c-teaser\">");
            if (op.containsKey("sub")) page.append("<b>").append(op.get("sub")).append("</b>: ");
            page.append(teaser).append("</div></div>");
        }
        return page.append("</div></div></body></html>").toString();
    }

    // ---------------------------------------------------------------- HTTP helpers

    void readForm(HttpExchange exchange, Map<String, String> fields, Map<String, Object[]> files) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Matcher boundaryMatcher = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (!boundaryMatcher.find()) return;
            byte[] delimiter = ("--" + boundaryMatcher.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int position = indexOf(body, delimiter, 0);
            while (position >= 0) {
                int partStart = position + delimiter.length;
                if (partStart + 2 > body.length || (body[partStart] == '-' && body[partStart + 1] == '-')) break;
                partStart += 2;
                int next = indexOf(body, delimiter, partStart);
                if (next < 0) break;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
                if (headerEnd < 0 || headerEnd > next) break;
                String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
                int dataEnd = Math.max(headerEnd + 4, next - 2);
                byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, dataEnd);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    if (filename.find()) files.put(name.group(1), new Object[]{filename.group(1), data});
                    else fields.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
                position = next;
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    static Map<String, String> cookies(HttpExchange exchange) {
        Map<String, String> cookies = new HashMap<>();
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) return cookies;
        for (String header : headers) {
            for (String cookie : header.split(";")) {
                int eq = cookie.indexOf('=');
                if (eq > 0) cookies.put(cookie.substring(0, eq).trim(), cookie.substring(eq + 1).trim());
            }
        }
        return cookies;
    }

    void sendJson(HttpExchange exchange, Object value) throws IOException {
        send(exchange, 200, "application/json", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    void sendHtml(HttpExchange exchange, int status, String html) throws IOException {
        send(exchange, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    void notFound(HttpExchange exchange) throws IOException {
        sendHtml(exchange, 404, "<!DOCTYPE html><html><head><title>404 Not Found</title></head><body><h1>404 Not Found</h1></body></html>");
    }

    void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#039;");
    }

    static String md5Base64(byte[] bytes) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static long num(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    // ---------------------------------------------------------------- JSON

    /** A small JSON reader and writer: objects keep their key order, integers read as Long. */
    static final class Json {
        private final String text;
        private int at;

        private Json(String text) {
            this.text = text;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (json.at != text.length()) throw json.error("trailing text");
            return value;
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("JSON " + what + " at " + at);
        }

        private void space() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++;
        }

        private Object value() {
            space();
            if (at >= text.length()) throw error("ended early");
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                at++;
                space();
                if (text.charAt(at) == '}') {
                    at++;
                    return map;
                }
                while (true) {
                    space();
                    String key = string();
                    space();
                    if (text.charAt(at++) != ':') throw error("expected ':'");
                    map.put(key, value());
                    space();
                    char next = text.charAt(at++);
                    if (next == '}') return map;
                    if (next != ',') throw error("expected ',' or '}'");
                }
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                at++;
                space();
                if (text.charAt(at) == ']') {
                    at++;
                    return list;
                }
                while (true) {
                    list.add(value());
                    space();
                    char next = text.charAt(at++);
                    if (next == ']') return list;
                    if (next != ',') throw error("expected ',' or ']'");
                }
            }
            if (c == '"') return string();
            if (text.startsWith("true", at)) {
                at += 4;
                return Boolean.TRUE;
            }
            if (text.startsWith("false", at)) {
                at += 5;
                return Boolean.FALSE;
            }
            if (text.startsWith("null", at)) {
                at += 4;
                return null;
            }
            int start = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) at++;
            String number = text.substring(start, at);
            if (number.isEmpty()) throw error("unexpected character");
            return number.matches("-?\\d+") ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number);
        }

        private String string() {
            if (text.charAt(at) != '"') throw error("expected string");
            at++;
            StringBuilder out = new StringBuilder();
            while (true) {
                char c = text.charAt(at++);
                if (c == '"') return out.toString();
                if (c != '\\') {
                    out.append(c);
                    continue;
                }
                char e = text.charAt(at++);
                switch (e) {
                    case 'n': out.append('\n'); break;
                    case 't': out.append('\t'); break;
                    case 'r': out.append('\r'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u':
                        out.append((char) Integer.parseInt(text.substring(at, at + 4), 16));
                        at += 4;
                        break;
                    default: out.append(e);
                }
            }
        }

        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(out, value);
            return out.toString();
        }

        @SuppressWarnings("unchecked")
        private static void write(StringBuilder out, Object value) {
            if (value == null) {
                out.append("null");
            } else if (value instanceof Map) {
                out.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                    if (!first) out.append(',');
                    first = false;
                    writeString(out, entry.getKey());
                    out.append(':');
                    write(out, entry.getValue());
                }
                out.append('}');
            } else if (value instanceof List) {
                out.append('[');
                boolean first = true;
                for (Object item : (List<Object>) value) {
                    if (!first) out.append(',');
                    first = false;
                    write(out, item);
                }
                out.append(']');
            } else if (value instanceof String) {
                writeString(out, (String) value);
            } else {
                out.append(value);
            }
        }

        private static void writeString(StringBuilder out, String text) {
            out.append('"');
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                switch (c) {
                    case '"': out.append("\\\""); break;
                    case '\\': out.append("\\\\"); break;
                    case '/': out.append("\\/"); break;
                    case '\n': out.append("\\n"); break;
                    case '\r': out.append("\\r"); break;
                    case '\t': out.append("\\t"); break;
                    default:
                        if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                        else out.append(c);
                }
            }
            out.append('"');
        }
    }
}
