/*
 * 本地替身服务器（stand-in）：代替本机访问不到的三类外部服务器，供测试和本地运行使用。
 *   - 热门视频接口：GET /x/web-interface/popular?ps=N&pn=P
 *     读取 stubs/popular-videos.json，按 stat.view 从高到低排序，返回第 P 页（每页 N 条）：
 *     {"code":0,"data":{"list":[...]}}
 *   - 版本更新服务器：GET /new-version-info.txt 等，即 stubs/ 下的同名文件
 *   - 任意图片地址：GET /thumbs/1.png、/test-image.png 等，即 stubs/ 下的同名文件；没有则 404
 * 只用 JDK 自带的类。在仓库根目录运行：java stubs/StubServer.java [端口]，默认 https://localhost:8443
 * 启动时用 keytool 为 localhost 生成自签名证书（已有且有效则沿用），文件都在 stubs/.run/（不提交）：
 *   keystore.p12    服务器的私钥和证书
 *   truststore.p12  给 App 的 JVM 用的信任库（PKCS12，密码 changeit）
 *   localhost.pem   同一证书的 PEM，给 curl --cacert 用
 *   server.pid      运行中的进程号；已有一个在运行时，再次启动直接退出
 * 停止：kill $(cat stubs/.run/server.pid)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    private static final Path STUBS = Paths.get("stubs").toAbsolutePath().normalize();
    private static final Path RUN = STUBS.resolve(".run");
    private static final Path KEYSTORE = RUN.resolve("keystore.p12");
    private static final Path TRUSTSTORE = RUN.resolve("truststore.p12");
    private static final Path PEM = RUN.resolve("localhost.pem");
    private static final Path PID = RUN.resolve("server.pid");
    private static final String PASSWORD = "changeit";
    private static final String ALIAS = "localhost";
    private static final String POPULAR_PATH = "/x/web-interface/popular";
    private static final Path VIDEOS = STUBS.resolve("popular-videos.json");

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        if (!Files.isRegularFile(VIDEOS)) {
            System.err.println("StubServer: run it from the repository root (" + VIDEOS + " not found)");
            System.exit(1);
        }
        Files.createDirectories(RUN);

        // 已有一个在运行：直接沿用它
        Optional<ProcessHandle> running = runningServer();
        if (running.isPresent()) {
            System.out.println("StubServer already running (pid " + running.get().pid() + ")");
            return;
        }

        ensureCertificate();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE.toFile())) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();

        long pid = ProcessHandle.current().pid();
        Files.write(PID, (pid + "\n").getBytes(StandardCharsets.US_ASCII));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop(0);
            try {
                if (Files.exists(PID) && new String(Files.readAllBytes(PID), StandardCharsets.US_ASCII).trim().equals(String.valueOf(pid))) {
                    Files.delete(PID);
                }
            } catch (IOException ignored) {
            }
        }));
        System.out.println("StubServer listening on https://localhost:" + port + " (pid " + pid + ")");
    }

    /** server.pid 里记的进程还活着、且是 java，就算在运行 */
    private static Optional<ProcessHandle> runningServer() {
        try {
            if (!Files.exists(PID)) return Optional.empty();
            long pid = Long.parseLong(new String(Files.readAllBytes(PID), StandardCharsets.US_ASCII).trim());
            return ProcessHandle.of(pid)
                    .filter(ProcessHandle::isAlive)
                    .filter(p -> p.info().command().map(c -> c.endsWith("java")).orElse(false));
        } catch (IOException | NumberFormatException e) {
            return Optional.empty();
        }
    }

    // ---------------------------------------------------------------- 证书

    private static void ensureCertificate() throws Exception {
        if (certificateValid()) return;
        Files.deleteIfExists(KEYSTORE);
        Files.deleteIfExists(TRUSTSTORE);
        Files.deleteIfExists(PEM);
        keytool("-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-keystore", KEYSTORE.toString(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-rfc", "-alias", ALIAS, "-keystore", KEYSTORE.toString(),
                "-storetype", "PKCS12", "-storepass", PASSWORD, "-file", PEM.toString());
        keytool("-importcert", "-noprompt", "-alias", ALIAS, "-file", PEM.toString(),
                "-keystore", TRUSTSTORE.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        System.out.println("StubServer: made a new certificate for localhost in " + RUN);
    }

    /** 三个文件都在，证书未过期，信任库和 PEM 里是同一张证书 */
    private static boolean certificateValid() {
        try {
            if (!Files.exists(KEYSTORE) || !Files.exists(TRUSTSTORE) || !Files.exists(PEM)) return false;
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEYSTORE.toFile())) {
                keyStore.load(in, PASSWORD.toCharArray());
            }
            X509Certificate cert = (X509Certificate) keyStore.getCertificate(ALIAS);
            if (cert == null || !keyStore.isKeyEntry(ALIAS)) return false;
            cert.checkValidity();
            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(TRUSTSTORE.toFile())) {
                trustStore.load(in, PASSWORD.toCharArray());
            }
            if (trustStore.getCertificateAlias(cert) == null) return false;
            try (InputStream in = new FileInputStream(PEM.toFile())) {
                return java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(in).equals(cert);
            }
        } catch (Exception e) {
            return false;
        }
    }

    private static void keytool(String... args) throws Exception {
        File jdkKeytool = new File(System.getProperty("java.home"), "bin/keytool");
        List<String> command = new ArrayList<>();
        command.add(jdkKeytool.canExecute() ? jdkKeytool.getPath() : "keytool");
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + String.join(" ", command) + "\n" + output);
        }
    }

    // ---------------------------------------------------------------- 请求

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain; charset=utf-8", "method not allowed\n".getBytes(StandardCharsets.UTF_8));
            } else if (POPULAR_PATH.equals(exchange.getRequestURI().getPath())) {
                popular(exchange);
            } else {
                file(exchange);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", (e + "\n").getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** 热门视频：读数据文件，按播放量降序，取第 pn 页（每页 ps 条） */
    @SuppressWarnings("unchecked")
    private static void popular(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        int ps;
        int pn;
        try {
            ps = Integer.parseInt(query.getOrDefault("ps", "20"));
            pn = Integer.parseInt(query.getOrDefault("pn", "1"));
        } catch (NumberFormatException e) {
            ps = pn = 0;
        }
        if (ps < 1 || pn < 1) {
            send(exchange, 400, "application/json; charset=utf-8",
                    "{\"code\":-400,\"message\":\"bad ps or pn\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String text = new String(Files.readAllBytes(VIDEOS), StandardCharsets.UTF_8);
        List<Object> videos = new ArrayList<>((List<Object>) new Json(text).parse());
        videos.sort((a, b) -> Long.compare(views(b), views(a)));
        long from = Math.min((long) (pn - 1) * ps, videos.size());
        long to = Math.min(from + ps, videos.size());

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", videos.subList((int) from, (int) to));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", 0L);
        body.put("data", data);
        send(exchange, 200, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    private static long views(Object video) {
        Map<String, Object> stat = (Map<String, Object>) ((Map<String, Object>) video).get("stat");
        return ((Number) stat.get("view")).longValue();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new LinkedHashMap<>();
        if (rawQuery == null) return map;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(java.net.URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** 其他路径：stubs/ 下的同名 png/json/txt 文件；不含以 . 开头的路径段（.. 和 .run/），没有就 404 */
    private static void file(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = null;
        if (path.endsWith(".png")) type = "image/png";
        else if (path.endsWith(".json")) type = "application/json; charset=utf-8";
        else if (path.endsWith(".txt")) type = "text/plain; charset=utf-8";
        boolean allowed = type != null;
        for (String segment : path.split("/")) {
            if (segment.startsWith(".") || segment.contains("\\")) allowed = false;
        }
        Path file = STUBS.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!allowed || !file.startsWith(STUBS) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain; charset=utf-8", ("not found: " + path + "\n").getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------- JSON（JDK 没有自带，这里只做够用的解析和输出）

    /** 对象 → LinkedHashMap，数组 → ArrayList，整数 → Long，小数 → Double，字符串、true/false、null */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object parse() {
            Object value = value();
            space();
            if (i != s.length()) throw error("trailing text");
            return value;
        }

        private Object value() {
            space();
            if (i >= s.length()) throw error("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> map = new LinkedHashMap<>();
                space();
                if (peek('}')) return map;
                do {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    map.put(key, value());
                    space();
                } while (peek(','));
                expect('}');
                return map;
            }
            if (c == '[') {
                i++;
                List<Object> list = new ArrayList<>();
                space();
                if (peek(']')) return list;
                do {
                    list.add(value());
                    space();
                } while (peek(','));
                expect(']');
                return list;
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            // Numbers are read more loosely than JSON (RFC 8259) allows. A leading '+', leading
            // zeros and a bare fraction such as .5 are accepted, where a strict JSON parser
            // rejects all three. For example, "+5" fails the integer pattern and becomes the
            // Double 5.0, and "01" becomes the Long 1.
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String number = s.substring(start, i);
            if (number.isEmpty()) throw error("unexpected '" + c + "'");
            try {
                return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
            } catch (NumberFormatException e) {
                throw error("bad number " + number);
            }
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw error("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                // A raw control character inside a string, such as an unescaped newline, is kept
                // as it stands, though JSON requires such characters to be escaped.
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                if (i >= s.length()) throw error("unterminated string");
                char e = s.charAt(i++);
                switch (e) {
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'u':
                        if (i + 4 > s.length()) throw error("bad \\u escape");
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    // An escape letter that JSON does not define, such as \x, is kept here as the
                    // plain letter instead of being rejected as the standard requires.
                    default: sb.append(e);
                }
            }
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) throw error("expected '" + c + "'");
        }

        private IllegalArgumentException error(String message) {
            return new IllegalArgumentException("JSON: " + message + " at offset " + i);
        }

        @SuppressWarnings("unchecked")
        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            if (value instanceof Map) {
                sb.append('{');
                String sep = "";
                for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                    sb.append(sep).append(write(e.getKey())).append(':').append(write(e.getValue()));
                    sep = ",";
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                String sep = "";
                for (Object o : (List<Object>) value) {
                    sb.append(sep).append(write(o));
                    sep = ",";
                }
                sb.append(']');
            } else if (value instanceof String) {
                sb.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
                sb.append('"');
            } else {
                sb.append(value); // Long、Double、Boolean、null
            }
            return sb.toString();
        }
    }
}
