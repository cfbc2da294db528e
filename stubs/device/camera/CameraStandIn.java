// Stand-in for the Wi-Fi dash camera: its HTTP commands (nvt or mstar), card folder, notify socket (3333) and live stream (554).
package camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CameraStandIn {
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
    private static final String VERSION = "STANDIN_V1.0";
    /**
     * The card size is fixed at 8 GiB and changes only through fillCard, whereas a real camera
     * reports the size of the card inserted.
     */
    private static final long CARD_BYTES = 8L << 30;
    /** nvt settings (cmd, par) that cmd 3014 lists and cmd 3011 restores. */
    private static final String[][] NVT_SETTINGS = {{"1002", "0"}, {"2002", "0"}, {"2003", "1"},
            {"2004", "0"}, {"2005", "0"}, {"2006", "0"}, {"2007", "0"}, {"2008", "1"}, {"2011", "0"},
            {"2015", "1"}, {"3001", "1"}, {"3008", "0"}, {"3009", "0"}, {"3034", "0"}, {"3037", "0"},
            {"3038", "0"}};
    /** Loop recording segment in seconds (cmd 2023) for each value of cmd 2003. */
    private static final int[] SEGMENTS = {60, 180, 300};
    public static final int NOTIFY_RECORD = 2001, NOTIFY_BATTERY = 3019, NOTIFY_CARD = 3017;

    private final boolean nvt;
    private final File card;
    private final Map<String, String> values = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private final List<Socket> notifyClients = new CopyOnWriteArrayList<>();
    private final List<Socket> streamClients = new CopyOnWriteArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "camera-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final byte[] thumbnail;
    private HttpServer http;
    private ServerSocket stream, notify;
    private volatile long recordingSince;
    private volatile long capacity = CARD_BYTES;
    private volatile boolean off;
    private volatile CountDownLatch hold;
    private boolean verbose;
    private int fileNo;

    /** type "nvt" or "mstar"; host a loopback address such as 127.0.0.2; card the folder it serves. */
    public static CameraStandIn start(String type, String host, File card) throws IOException {
        return new CameraStandIn(type, host, card);
    }

    private CameraStandIn(String type, String host, File card) throws IOException {
        if (!type.equals("nvt") && !type.equals("mstar")) {
            throw new IllegalArgumentException("type must be nvt or mstar: " + type);
        }
        nvt = type.equals("nvt");
        this.card = card;
        card.mkdirs();
        reset();
        values.put(nvt ? "3003" : "Net.WIFI_AP.SSID", "DashCam-StandIn");
        values.put(nvt ? "3004" : "Net.WIFI_AP.CryptoKey", "12345678");
        values.put(nvt ? "3019" : "Camera.Battery.Level", "0");
        if (!nvt) {
            values.put("Camera.Menu.FWversion", VERSION);
            values.put("Camera.Preview.RTSP.av", "1");
            values.put("Camera.Menu.VideoRes", "1080P30");
        }
        // Every card file's thumbnail (nvt cmd 4001) is this one generated image, unlike a camera,
        // whose thumbnails show each file's own picture.
        thumbnail = TestPattern.jpeg(0, 160, 120);
        try {
            http = HttpServer.create(new InetSocketAddress(host, 80), 50);
            http.createContext("/", this::handle);
            http.setExecutor(pool);
            http.start();
            stream = listen(host, 554, this::streamClient);
            if (nvt) {
                notify = listen(host, 3333, this::notifyClient);
            }
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    public void stop() {
        releaseFiles();
        if (http != null) {
            http.stop(0);
        }
        close(stream);
        close(notify);
        for (Socket s : sockets) {
            close(s);
        }
        pool.shutdownNow();
        // A closed listener frees its port only once its accepting thread has returned.
        try {
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws Exception {
        String type = "nvt", host = null, card = "card";
        for (int i = 0; i < args.length; i += 2) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            if (args[i].equals("--type") && value != null) {
                type = value;
            } else if (args[i].equals("--host") && value != null) {
                host = value;
            } else if (args[i].equals("--card") && value != null) {
                card = value;
            } else {
                System.err.println("usage: CameraStandIn [--type nvt|mstar] [--host 127.0.0.2] [--card DIR]");
                System.exit(2);
            }
        }
        if (host == null) {
            host = type.equals("mstar") ? "127.0.0.3" : "127.0.0.2";
        }
        CameraStandIn camera = start(type, host, new File(card));
        camera.verbose = true;
        System.out.println("camera stand-in " + type + " on " + host + ": http 80, stream 554"
                + (camera.nvt ? ", notify 3333" : "") + "; card " + new File(card).getAbsolutePath());
        Thread.currentThread().join();
    }

    // ---- camera-side events, for tests ----

    /** The camera starts recording by itself (nvt pushes Status 1). False when the card is full. */
    public boolean startRecording() throws IOException {
        boolean started = !isRecording() && record(true);
        if (started) {
            notifyStatus(NOTIFY_RECORD, 1);
        }
        return started;
    }

    /** The camera stops recording by itself, writing the movie (nvt pushes Status 2). */
    public void stopRecording() throws IOException {
        if (isRecording()) {
            record(false);
            notifyStatus(NOTIFY_RECORD, 2);
        }
    }

    /** 0 (full) to 5 (empty), as cmd 3019 and Camera.Battery.Level report it; nvt pushes Status -25. */
    public void setBattery(int level) {
        values.put(nvt ? "3019" : "Camera.Battery.Level", String.valueOf(level));
        notifyStatus(NOTIFY_BATTERY, -25);
    }

    /** The card fills up: no free space, recording stops, and nvt pushes Status -11. */
    public synchronized void fillCard() throws IOException {
        capacity = used();
        recordingSince = 0;
        notifyStatus(NOTIFY_CARD, -11);
    }

    /** Pushes {@code <Function><Cmd>cmd</Cmd><Status>status</Status></Function>} and a newline to every notify client. */
    public void notifyStatus(int cmd, int status) {
        byte[] msg = ("<Function><Cmd>" + cmd + "</Cmd><Status>" + status + "</Status></Function>\n")
                .getBytes(StandardCharsets.UTF_8);
        for (Socket s : notifyClients) {
            try {
                synchronized (s) {
                    OutputStream out = s.getOutputStream();
                    out.write(msg);
                    out.flush();
                }
            } catch (IOException e) {
                close(s);
            }
        }
    }

    /** A slow transfer: from now on each card file sends its first half, then waits for releaseFiles(). */
    public void holdFiles() {
        hold = new CountDownLatch(1);
    }

    public void releaseFiles() {
        CountDownLatch h = hold;
        hold = null;
        if (h != null) {
            h.countDown();
        }
    }

    // ---- state, for tests ----

    public boolean isRecording() {
        return recordingSince != 0;
    }

    public int recordSeconds() {
        long since = recordingSince;
        return since == 0 ? 0 : (int) ((System.currentTimeMillis() - since) / 1000);
    }

    /** nvt: a cmd number ("2002", "3005"...) to its last par or str; mstar: a property name. */
    public String setting(String key) {
        return values.get(key);
    }

    public String ssid() {
        return values.get(nvt ? "3003" : "Net.WIFI_AP.SSID");
    }

    public String password() {
        return values.get(nvt ? "3004" : "Net.WIFI_AP.CryptoKey");
    }

    public long freeSpace() throws IOException {
        return Math.max(0, capacity - used());
    }

    public long totalSpace() {
        return capacity;
    }

    /** True once the app has sent the shutdown command. */
    public boolean isOff() {
        return off;
    }

    public int notifyClientCount() {
        return notifyClients.size();
    }

    /** Clients the live stream is being sent to. */
    public int streamClientCount() {
        return streamClients.size();
    }

    /** Every request URI received so far, in order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public File card() {
        return card;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            requests.add(ex.getRequestURI().toString());
            if (verbose) {
                System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
            }
            boolean cgi = path.equals("/cgi-bin/Config.cgi"), custom = "1".equals(q.get("custom"));
            if (nvt && custom && q.containsKey("cmd")) {
                if (q.get("cmd").equals("4001") && !path.equals("/")) {
                    reply(ex, find(path) == null ? null : thumbnail, "image/jpeg");
                } else {
                    reply(ex, nvtCommand(Integer.parseInt(q.get("cmd")), q.get("par"), q.get("str")), "text/xml; charset=UTF-8");
                }
            } else if (!nvt && cgi) {
                reply(ex, mstarCommand(q), "text/plain");
            } else if (cgi || custom) {
                reply(ex, (byte[]) null, null);
            } else {
                File f = find(path);
                if (f == null) {
                    reply(ex, (byte[]) null, null);
                } else {
                    ex.getResponseHeaders().set("Content-Type", f.getName().toLowerCase().endsWith(".jpg") ? "image/jpeg" : "application/octet-stream");
                    ex.sendResponseHeaders(200, f.length());
                    send(f, ex.getResponseBody());
                }
            }
        } catch (RuntimeException e) {
            reply(ex, (byte[]) null, null);
        } finally {
            ex.close();
        }
    }

    private void send(File f, OutputStream out) throws IOException {
        byte[] b = Files.readAllBytes(f.toPath());
        CountDownLatch h = hold;
        int half = h == null ? b.length : b.length / 2;
        out.write(b, 0, half);
        out.flush();
        try {
            if (h != null) {
                h.await();
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        out.write(b, half, b.length - half);
    }

    private static void reply(HttpExchange ex, String body, String type) throws IOException {
        reply(ex, body == null ? null : body.getBytes(StandardCharsets.UTF_8), type);
    }

    private static void reply(HttpExchange ex, byte[] body, String type) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    private String nvtCommand(int cmd, String par, String str) throws IOException {
        String key = String.valueOf(cmd), value = null, text = null;
        int status = 0;
        switch (cmd) {
            case 1001:
                status = capture() ? 0 : -11;
                break;
            case 2001:
                status = record("1".equals(par)) ? 0 : -11;
                break;
            case 2016:
                value = String.valueOf(recordSeconds());
                break;
            case 2024:
                value = isRecording() ? "2" : "0";
                break;
            case 2021:
                value = values.get("2002");
                break;
            case 1006:
                value = values.get("1002");
                break;
            case 2023:
                value = String.valueOf(SEGMENTS[Math.max(0, Math.min(SEGMENTS.length - 1, Integer.parseInt(values.get("2003"))))]);
                break;
            case 3003:
            case 3004:
            case 3005:
            case 3006:
                if (str != null) {
                    values.put(key, str);
                }
                break;
            case 3010:
                format();
                break;
            case 3011:
                reset();
                break;
            case 3012:
                text = VERSION;
                break;
            case 3014:
                return statusList();
            case 3015:
                return fileList();
            case 3017:
                value = String.valueOf(freeSpace());
                break;
            case 3028:
                value = String.valueOf(totalSpace());
                break;
            case 3018:
                // the camera restarts its Wi-Fi, which drops the notify clients
                dropNotifyClients();
                break;
            case 9200:
                off = true;
                dropNotifyClients();
                break;
            case 3019:
                value = values.get("3019");
                break;
            case 3020:
                value = "1";
                break;
            case 3039:
                value = "0";
                break;
            case 4003:
                status = delete(str) ? 0 : -1;
                break;
            case 3036:
            case 3041:
            case 8002:
                break;
            default:
                if (isNvtSetting(key) && par != null) {
                    values.put(key, par);
                } else {
                    status = -1;
                }
        }
        StringBuilder b = new StringBuilder(XML).append("<Function>\n<Cmd>").append(cmd)
                .append("</Cmd>\n<Status>").append(status).append("</Status>\n");
        if (value != null) {
            b.append("<Value>").append(value).append("</Value>\n");
        }
        if (text != null) {
            b.append("<String>").append(esc(text)).append("</String>\n");
        }
        return b.append("</Function>\n").toString();
    }

    private String statusList() {
        StringBuilder b = new StringBuilder(XML).append("<Function>\n");
        for (String[] s : NVT_SETTINGS) {
            b.append("<Cmd>").append(s[0]).append("</Cmd>\n<Status>").append(values.get(s[0])).append("</Status>\n");
        }
        return b.append("</Function>\n").toString();
    }

    /** One ALLFile per file, oldest first; FPATH is A:\ plus the path under the card folder. */
    private String fileList() throws IOException {
        SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        StringBuilder b = new StringBuilder(XML).append("<LIST>\n");
        for (File f : files()) {
            b.append("<ALLFile><File>\n<NAME>").append(esc(f.getName())).append("</NAME>\n<FPATH>")
                    .append(esc("A:\\" + rel(f).replace('/', '\\'))).append("</FPATH>\n<SIZE>").append(f.length())
                    .append("</SIZE>\n<TIMECODE>").append(f.lastModified() / 1000).append("</TIMECODE>\n<TIME>")
                    .append(time.format(new Date(f.lastModified()))).append("</TIME>\n<ATTR>32</ATTR>\n</File></ALLFile>\n");
        }
        return b.append("</LIST>\n").toString();
    }

    private String mstarCommand(Map<String, String> q) throws IOException {
        String action = String.valueOf(q.get("action")), prop = q.get("property"), value = q.get("value");
        if (prop == null) {
            return null;
        }
        switch (action) {
            case "get": {
                String v = prop.equals("Camera.Menu.SDFreeSpace") ? String.valueOf(freeSpace() >> 20)
                        : prop.equals("Camera.Record.Total") ? String.valueOf(isRecording() ? Math.max(1, recordSeconds()) : 0) : values.get(prop);
                return v == null ? null : "OK\n" + prop + "=" + v + "\n";
            }
            case "set":
                if (prop.equals("Video") && "record".equals(value)) {
                    record(!isRecording());
                } else if (prop.equals("Video") && "capture".equals(value)) {
                    capture();
                } else if (prop.equals("SDFormat")) {
                    format();
                } else if (prop.equals("PowerOff")) {
                    off = true;
                } else if (prop.equals("Videores")) {
                    values.put("Camera.Menu.VideoRes", String.valueOf(value));
                } else if (value != null) {
                    values.put(prop, value);
                }
                return "OK\n";
            case "dir":
                return mstarDir(prop, parse(q.get("from"), 0), parse(q.get("count"), 50));
            case "del":
                return delete(prop.replace('$', '/')) ? "OK\n" : null;
            default:
                return null;
        }
    }

    /** property MOVIE, PHOTO or AUDIO (anything else); name is / plus the path under the card folder. */
    private String mstarDir(String kind, int from, int count) throws IOException {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<File> list = files().stream().filter(f -> kind(f.getName()).equals(kind)).collect(Collectors.toList());
        StringBuilder b = new StringBuilder(XML).append("<DCIM>\n");
        for (int i = Math.max(0, from); i < Math.min(list.size(), from + count); i++) {
            File f = list.get(i);
            b.append("<file>\n<name>").append(esc("/" + rel(f))).append("</name>\n<size>").append(f.length())
                    .append("</size>\n<time>").append(time.format(new Date(f.lastModified()))).append("</time>\n</file>\n");
        }
        return b.append("<amount>").append(list.size()).append("</amount>\n</DCIM>\n").toString();
    }

    private static String kind(String name) {
        String n = name.toLowerCase();
        return n.matches(".*\\.(mp4|mov|avi|ts)") ? "MOVIE" : n.matches(".*\\.(jpg|jpeg|png)") ? "PHOTO" : "AUDIO";
    }

    // ---- card and recording ----

    private synchronized boolean capture() throws IOException {
        if (freeSpace() <= 0) {
            return false;
        }
        File f = newFile(nvt ? "CARDV/PHOTO" : "SD/Photo", ".JPG");
        // A photo is a generated pattern image at TestPattern's size, not a picture from a lens.
        Files.write(f.toPath(), TestPattern.jpeg((int) (System.currentTimeMillis() / 100), TestPattern.W, TestPattern.H));
        return true;
    }

    /** Starts (false when the card is full) or stops; a stop writes a short movie of the pattern. */
    private synchronized boolean record(boolean on) throws IOException {
        if (on && recordingSince == 0) {
            if (freeSpace() <= 0) {
                return false;
            }
            recordingSince = System.currentTimeMillis();
        } else if (!on && recordingSince != 0) {
            // The movie written on stop lasts 1 to 3 seconds however long recording ran; for
            // example, 10 seconds of recording gives a 3-second file, whereas a camera's movie
            // covers the whole recording.
            int seconds = Math.max(1, Math.min(3, recordSeconds()));
            recordingSince = 0;
            TestPattern.movie(newFile(nvt ? "CARDV/MOVIE" : "SD/Normal", ".MP4"), seconds * TestPattern.FPS);
        }
        return true;
    }

    private File newFile(String dir, String ext) {
        File d = new File(card, dir);
        d.mkdirs();
        String stamp = new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date());
        File f;
        do {
            f = new File(d, String.format("%s_%03d%s", stamp, ++fileNo, ext));
        } while (f.exists());
        return f;
    }

    private synchronized boolean delete(String path) throws IOException {
        File f = find(path);
        return f != null && f.delete();
    }

    private synchronized void format() throws IOException {
        recordingSince = 0;
        try (Stream<Path> s = Files.walk(card.toPath())) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                if (!p.equals(card.toPath())) {
                    Files.delete(p);
                }
            }
        }
    }

    private void reset() {
        if (nvt) {
            for (String[] s : NVT_SETTINGS) {
                values.put(s[0], s[1]);
            }
        }
    }

    private static boolean isNvtSetting(String key) {
        for (String[] s : NVT_SETTINGS) {
            if (s[0].equals(key)) {
                return true;
            }
        }
        return false;
    }

    private List<File> files() throws IOException {
        try (Stream<Path> s = Files.walk(card.toPath())) {
            return s.filter(Files::isRegularFile).map(Path::toFile)
                    .sorted(Comparator.comparingLong(File::lastModified).thenComparing(File::getPath))
                    .collect(Collectors.toList());
        }
    }

    private long used() throws IOException {
        long sum = 0;
        for (File f : files()) {
            sum += f.length();
        }
        return sum;
    }

    private String rel(File f) {
        return card.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    }

    /** A camera path (A:\DIR\x, /DIR/x or a bare name) to the card file, or null. */
    private File find(String path) throws IOException {
        if (path == null) {
            return null;
        }
        String p = path.replace('\\', '/');
        if (p.matches("[A-Za-z]:.*")) {
            p = p.substring(2);
        }
        File f = new File(card, p);
        if (f.isFile()) {
            return f;
        }
        for (File g : files()) {
            if (g.getName().equals(f.getName())) {
                return g;
            }
        }
        return null;
    }

    // ---- sockets ----

    private ServerSocket listen(String host, int port, Consumer<Socket> handler) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(host, port));
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    sockets.add(s);
                    pool.execute(() -> {
                        try {
                            handler.accept(s);
                        } finally {
                            sockets.remove(s);
                            close(s);
                        }
                    });
                } catch (IOException e) {
                    return;
                }
            }
        });
        return server;
    }

    private void streamClient(Socket s) {
        streamClients.add(s);
        try {
            TestPattern.stream(s);
        } finally {
            streamClients.remove(s);
        }
    }

    /** Keeps the client until it closes; what it sends is read and ignored. */
    private void notifyClient(Socket s) {
        notifyClients.add(s);
        try {
            InputStream in = s.getInputStream();
            while (in.read() != -1) {
            }
        } catch (IOException e) {
            // closed
        } finally {
            notifyClients.remove(s);
        }
    }

    private void dropNotifyClients() {
        for (Socket s : notifyClients) {
            close(s);
        }
    }

    private static void close(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                q.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? null : decode(kv.substring(i + 1)));
            }
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static int parse(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
