// Host stand-in for the cloud: a small HTTP server on the loopback address answering the app's cloud endpoints from a data folder (stubs/host/cloud).
package com.zenvivik.host.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves POST api/v1/system/appcheck, GET api/v1/system/supportlist, POST api/v1/system/firmwarelist,
 * POST api/v1/alog and plain GET files/<path>. The data folder is read on every request, so every
 * answer follows from the request and the folder as it is then: apps.json, supportlist.json,
 * firmware.json, keys.properties and the files under files/.
 */
public class CloudStandIn {

    private static final String TAG = "[cloud stand-in] ";
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private volatile File mDataDir;
    private final List<String> mReports = new CopyOnWriteArrayList<>();
    private final AtomicLong mLogId = new AtomicLong();
    private HttpServer mServer;
    private ExecutorService mExecutor;

    /**
     * Holder idiom: one stand-in per JVM, started on the first instance() call and never stopped,
     * so its address stays the same for every repository the app builds in that JVM.
     */
    private static class Holder {
        private static final CloudStandIn INSTANCE = startShared();

        private static CloudStandIn startShared() {
            try {
                return new CloudStandIn().start();
            } catch (IOException e) {
                throw new IllegalStateException("cloud stand-in failed to start", e);
            }
        }
    }

    public static CloudStandIn instance() {
        return Holder.INSTANCE;
    }

    /**
     * The folder named by the system property cloud.data, by default stubs/host/cloud under the
     * working directory (the project folder in Maven runs).
     */
    public static File defaultDataDir() {
        return new File(System.getProperty("cloud.data", "stubs/host/cloud")).getAbsoluteFile();
    }

    public CloudStandIn() {
        this(defaultDataDir());
    }

    public CloudStandIn(File dataDir) {
        mDataDir = dataDir;
    }

    /**
     * Answers from another data folder from the next request on; null goes back to the default.
     */
    public void setDataDir(File dataDir) {
        mDataDir = dataDir == null ? defaultDataDir() : dataDir;
    }

    public synchronized CloudStandIn start() throws IOException {
        // Port 0 lets the system pick a free port on the loopback address.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/api/v1/system/appcheck", ex -> api(ex, "POST", this::appCheck));
        mServer.createContext("/api/v1/system/supportlist", ex -> api(ex, "GET", body -> supportList()));
        mServer.createContext("/api/v1/system/firmwarelist", ex -> api(ex, "POST", this::firmwareList));
        mServer.createContext("/api/v1/alog", ex -> api(ex, "POST", this::report));
        mServer.createContext("/files/", this::file);
        mExecutor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "cloud-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        mServer.setExecutor(mExecutor);
        // The server's dispatcher thread takes the daemon flag of the thread that starts it, so one
        // of the pool's daemon threads starts it and the stand-in never keeps the JVM alive.
        try {
            mExecutor.submit(mServer::start).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IOException(e);
        }
        System.out.println(TAG + "serving " + mDataDir + " at " + baseUrl());
        return this;
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
        }
    }

    /**
     * For example "http://127.0.0.1:40123/", with the trailing slash Retrofit needs.
     */
    public String baseUrl() {
        InetSocketAddress address = mServer.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    /**
     * The bodies of the reports received so far, in order.
     */
    public List<String> reports() {
        return new ArrayList<>(mReports);
    }

    /////////////// endpoints //////////////////////////

    private interface Answer {
        JsonElement data(JsonObject body) throws IOException;
    }

    private JsonElement appCheck(JsonObject body) throws IOException {
        JsonArray apps = readJson("apps.json").getAsJsonArray("apps");
        JsonArray answer = new JsonArray();
        for (JsonElement asked : body.getAsJsonArray("app")) {
            JsonObject app = asked.getAsJsonObject();
            JsonObject newest = null;
            for (JsonElement element : apps) {
                JsonObject entry = element.getAsJsonObject();
                if (same(entry, app, "pkgName") && same(entry, app, "channel")
                        && (newest == null || entry.get("verCode").getAsLong() > newest.get("verCode").getAsLong())) {
                    newest = entry;
                }
            }
            if (newest != null) {
                JsonObject info = new JsonObject();
                info.addProperty("pkgName", newest.get("pkgName").getAsString());
                info.addProperty("verCode", newest.get("verCode").getAsLong());
                info.addProperty("verName", newest.get("verName").getAsString());
                info.addProperty("url", fileUrl(newest.get("file").getAsString()));
                info.addProperty("checksum", md5(dataFile(newest.get("file").getAsString())));
                info.addProperty("releaseNotes", newest.get("releaseNotes").getAsString());
                answer.add(info);
            }
        }
        JsonObject data = new JsonObject();
        data.add("app", answer);
        return data;
    }

    /**
     * One entry per PID: the boot PID with sub_type 101, the app PID with sub_type 102.
     */
    private JsonElement supportList() throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement element : readJson("supportlist.json").getAsJsonArray("models")) {
            JsonObject model = element.getAsJsonObject();
            for (String mode : new String[]{"boot", "app"}) {
                JsonObject entry = new JsonObject();
                entry.addProperty("name", model.get("name").getAsString());
                entry.addProperty("sub_type", "boot".equals(mode) ? 101 : 102);
                entry.addProperty("vid", model.get("vid").getAsInt());
                entry.addProperty("pid", model.get(mode + "Pid").getAsInt());
                entry.add("ext", model.get("ext"));
                entry.addProperty("protocol", model.get("protocol").getAsInt());
                entry.addProperty("minVersion", model.get("minVersion").getAsString());
                list.add(entry);
            }
        }
        return list;
    }

    /**
     * The newest entry (highest verCode) whose pids hold the requested pid, as data[0]; an empty
     * list when none does.
     */
    private JsonElement firmwareList(JsonObject body) throws IOException {
        int pid = body.get("pid").getAsInt();
        JsonObject newest = null;
        for (JsonElement element : readJson("firmware.json").getAsJsonArray("firmware")) {
            JsonObject entry = element.getAsJsonObject();
            boolean listed = false;
            for (JsonElement listedPid : entry.getAsJsonArray("pids")) {
                listed |= listedPid.getAsInt() == pid;
            }
            if (listed && (newest == null || Long.parseLong(entry.get("verCode").getAsString())
                    > Long.parseLong(newest.get("verCode").getAsString()))) {
                newest = entry;
            }
        }
        JsonArray list = new JsonArray();
        if (newest == null) {
            return list;
        }
        JsonObject fw = newest.deepCopy();
        if (fw.has("r6")) {
            // R6: one image; the metadata carries the version and a raw block the device checks the
            // image against.
            String path = fw.remove("r6").getAsString();
            File image = dataFile(path);
            fw.addProperty("url", fileUrl(path));
            fw.addProperty("checksum", md5(image));
            JsonObject metadata = new JsonObject();
            metadata.addProperty("version", fw.get("verName").getAsString());
            JsonArray raw = new JsonArray();
            for (byte b : r6Raw(image, fw.get("verName").getAsString())) {
                raw.add(b);
            }
            metadata.add("raw", raw);
            fw.add("metadata", metadata);
        } else {
            String mcu = fw.remove("mcu").getAsString();
            fw.addProperty("url", fileUrl(mcu));
            fw.addProperty("checksum", md5(dataFile(mcu)));
            if (fw.has("dp")) {
                String dp = fw.remove("dp").getAsString();
                fw.addProperty("subUrl", fileUrl(dp));
                fw.addProperty("subCRC", String.format("0x%02X", sum8(dataFile(dp))));
            }
            if (fw.has("osd")) {
                fw.addProperty("osdUrl", fileUrl(fw.remove("osd").getAsString()));
            }
        }
        list.add(fw);
        return list;
    }

    private JsonElement report(JsonObject body) {
        mReports.add(body.toString());
        System.out.println(TAG + "report " + body);
        return JsonNull.INSTANCE;
    }

    private void file(HttpExchange ex) throws IOException {
        try {
            File root = new File(mDataDir, "files").getCanonicalFile();
            File file = new File(root, ex.getRequestURI().getPath().substring("/files/".length())).getCanonicalFile();
            if (!"GET".equals(ex.getRequestMethod()) || !file.getPath().startsWith(root.getPath() + File.separator)
                    || !file.isFile()) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
        } finally {
            ex.close();
        }
    }

    /////////////// envelope and signature //////////////////////////

    private void api(HttpExchange ex, String method, Answer answer) throws IOException {
        int status = 200;
        String message = "";
        JsonElement data = JsonNull.INSTANCE;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!method.equals(ex.getRequestMethod())) {
                status = 405;
                message = "method not allowed";
            } else if (!signed(ex, body)) {
                status = 401;
                message = "bad signature";
            } else {
                data = answer.data(body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject());
            }
        } catch (RuntimeException | IOException | GeneralSecurityException e) {
            status = 500;
            message = String.valueOf(e);
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("errno", status == 200 ? 0 : status);
        envelope.addProperty("errmsg", message);
        envelope.addProperty("logid", "standin-" + mLogId.incrementAndGet());
        envelope.add("data", data);
        System.out.println(TAG + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        byte[] bytes = envelope.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = ex.getResponseBody()) {
            ex.sendResponseHeaders(status, bytes.length);
            out.write(bytes);
        }
    }

    /**
     * Checks "Authorization: IXNORIA <ak> <sign>": the HMAC-SHA1, keyed with the secret key
     * keys.properties holds for ak, of method, path, MD5 of the body ("" when empty), the Date
     * header and the query string (the app's endpoints carry none), joined by newlines.
     */
    private boolean signed(HttpExchange ex, String body) throws IOException, GeneralSecurityException {
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        String date = ex.getRequestHeaders().getFirst("Date");
        String[] parts = authorization == null ? new String[0] : authorization.split(" ");
        if (date == null || parts.length != 3 || !"IXNORIA".equals(parts[0])) {
            return false;
        }
        Properties keys = new Properties();
        try (InputStream in = new FileInputStream(new File(mDataDir, "keys.properties"))) {
            keys.load(in);
        }
        String secretKey = keys.getProperty(parts[1]);
        if (secretKey == null) {
            return false;
        }
        String bodyMd5 = body.isEmpty() ? "" : hex(MessageDigest.getInstance("MD5").digest(body.getBytes()));
        String toSign = ex.getRequestMethod() + "\n" + ex.getRequestURI().getRawPath() + "\n" + bodyMd5 + "\n" + date + "\n";
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secretKey.getBytes(), "HmacSHA1"));
        return hex(mac.doFinal(toSign.getBytes())).equals(parts[2]);
    }

    /////////////// data folder //////////////////////////

    private JsonObject readJson(String name) throws IOException {
        try (Reader reader = new FileReader(new File(mDataDir, name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private File dataFile(String path) {
        return new File(new File(mDataDir, "files"), path);
    }

    private String fileUrl(String path) {
        return baseUrl() + "files/" + path;
    }

    private static boolean same(JsonObject a, JsonObject b, String key) {
        return a.has(key) && b.has(key) && a.get(key).getAsString().equals(b.get(key).getAsString());
    }

    private static String md5(File file) throws IOException {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * The DP image's check value: the low 8 bits of the unsigned sum of its bytes, the one byte the
     * P6S DP update sends at its end.
     */
    private static int sum8(File file) throws IOException {
        int sum = 0;
        for (byte b : Files.readAllBytes(file.toPath())) {
            sum += b & 0xFF;
        }
        return sum & 0xFF;
    }

    /**
     * R6 raw metadata: "R6FW", the image size and its CRC32 (both 4 bytes little-endian), then the
     * version in ASCII.
     */
    private static byte[] r6Raw(File image, String version) throws IOException {
        byte[] bytes = Files.readAllBytes(image.toPath());
        CRC32 crc = new CRC32();
        crc.update(bytes);
        byte[] name = version.getBytes(StandardCharsets.US_ASCII);
        return ByteBuffer.allocate(12 + name.length).order(ByteOrder.LITTLE_ENDIAN)
                .put("R6FW".getBytes(StandardCharsets.US_ASCII))
                .putInt(bytes.length)
                .putInt((int) crc.getValue())
                .put(name)
                .array();
    }

    private static String hex(byte[] data) {
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            builder.append(HEX_DIGITS[(b & 0xF0) >>> 4]).append(HEX_DIGITS[b & 0x0F]);
        }
        return builder.toString();
    }
}
