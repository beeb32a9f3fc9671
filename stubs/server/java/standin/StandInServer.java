// Stand-in for the app's config server (config.example) and lesson API (s1.lessons-api.example):
// a small HTTP server on 127.0.0.1 that the app reaches through the http.proxyHost/proxyPort
// setting. It serves stubs/server/data: the config, each year's lessons AES-encrypted and
// hex-encoded with the app's own key, iv and cipher strings, and the lessons' media files.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {
    public static final Path DATA = Paths.get("stubs/server/data").toAbsolutePath();
    private static final String CONFIG_PATH = "/transcript/_config/chinese_listen/android_v1.txt";
    private static final String LESSON_PATH = "/chinese_listen/api/lesson/";

    private final HttpServer server;
    private String configBody;

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The body the config URL answers from now on; null goes back to the data file's config. */
    public void setConfigBody(String body) {
        configBody = body;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() == null ? "" : uri.getHost();
        String path = uri.getPath();
        byte[] body = null;
        String type = "text/plain; charset=utf-8";
        if (host.equals("config.example") && path.equals(CONFIG_PATH)) {
            body = (configBody == null ? read("config.json") : configBody).getBytes(StandardCharsets.UTF_8);
        } else if (host.equals("s1.lessons-api.example") && path.startsWith(LESSON_PATH)) {
            JsonObject lessons = JsonParser.parseString(read("lessons.json")).getAsJsonObject();
            JsonArray year = lessons.getAsJsonArray(path.substring(LESSON_PATH.length()));
            body = encrypt(year == null ? "[]" : year.toString()).getBytes(StandardCharsets.UTF_8);
        } else if (host.equals("s1.lessons-api.example") && path.startsWith("/media/")) {
            Path file = DATA.resolve("media").resolve(path.substring("/media/".length())).normalize();
            if (file.startsWith(DATA.resolve("media")) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                type = Files.probeContentType(file);
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
    }

    /** Encrypts as the app's AesDecryptor decrypts: key + "2" and iv cut or padded to 16 bytes, hex output. */
    static String encrypt(String plain) {
        try {
            String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance(appString(strings, "type_cipher"));
            byte[] key = Arrays.copyOf((appString(strings, "key") + "2").getBytes(StandardCharsets.UTF_8), 16);
            byte[] iv = Arrays.copyOf(appString(strings, "iv").getBytes(StandardCharsets.UTF_8), 16);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String appString(String stringsXml, String name) {
        Matcher m = Pattern.compile("<string name=\"" + name + "\"[^>]*>([^<]*)</string>").matcher(stringsXml);
        if (!m.find()) {
            throw new IllegalStateException("no string " + name);
        }
        return m.group(1);
    }
}
