// Stand-in for the app's backend (carmarket.example, listings.example, cars.example, carsite.example,
// api.example, app-server.example) and for Facebook's Graph host, none of which is reachable here.
// This file is the network side: HTTPS on 443 and HTTP on 80 at -Dstubs.host (default 127.0.0.1),
// every path answered by Backend. It reads requests itself because the JDK's HttpURLConnection (what
// Volley uses on the host) sends Arabic text, spaces and '|' in the query unencoded, and
// com.sun.net.httpserver answers such request lines with 400.
package stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    static final String READY = "stub server ready";

    /** One request as the handlers see it: query and form fields already decoded. */
    static class Request {
        String method, host, path;
        Map<String, String> query = new HashMap<>();
        Map<String, String> form = new HashMap<>();

        /** A field from the body, else from the query string. */
        String get(String name) {
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }
    }

    static class Response {
        int status;
        String type;
        byte[] body;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Response json(Object json) {
            return new Response(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws Exception {
        String host = System.getProperty("stubs.host", "127.0.0.1");
        Backend backend = new Backend();

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server/server.p12")) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        ServerSocket https = ssl.getServerSocketFactory().createServerSocket();
        https.setReuseAddress(true);
        https.bind(new InetSocketAddress(host, 443));
        ServerSocket http = new ServerSocket();
        http.setReuseAddress(true);
        http.bind(new InetSocketAddress(host, 80));
        listen(https, backend);
        listen(http, backend);

        System.out.println(READY);
        System.out.flush();
        while (System.in.read() != -1) {
        }
        System.exit(0);
    }

    /**
     * Starts the server in its own JVM unless something already answers on stubs.host:443. The child
     * runs until this JVM exits (its stdin stays open until then; a shutdown hook also destroys it).
     */
    public static synchronized void ensureRunning() {
        String host = System.getProperty("stubs.host", "127.0.0.1");
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(host, 443), 2000);
            return;
        } catch (IOException notRunning) {
        }
        try {
            new File("target/stub-server").mkdirs();
            ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "-cp", System.getProperty("java.class.path"), "-Dstubs.host=" + host, "stubserver.StubServer");
            pb.redirectError(ProcessBuilder.Redirect.appendTo(new File("target/stub-server/server.log")));
            final Process p = pb.start();
            Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                public void run() {
                    p.destroy();
                }
            }));
            final CountDownLatch ready = new CountDownLatch(1);
            Thread reader = new Thread(new Runnable() {
                public void run() {
                    try {
                        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
                        String line;
                        while ((line = r.readLine()) != null) {
                            if (line.equals(READY)) {
                                ready.countDown();
                            }
                        }
                    } catch (IOException ignored) {
                    }
                }
            });
            reader.setDaemon(true);
            reader.start();
            if (!ready.await(60, TimeUnit.SECONDS)) {
                p.destroy();
                throw new IllegalStateException("stub server did not start; see target/stub-server/server.log");
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    private static void listen(final ServerSocket server, final Backend backend) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        final Socket s = server.accept();
                        new Thread(new Runnable() {
                            public void run() {
                                serve(s, backend);
                            }
                        }).start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        t.start();
    }

    /** One request per connection; the answer closes it. */
    private static void serve(Socket s, Backend backend) {
        try (Socket socket = s) {
            socket.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            String h;
            while ((h = readLine(in)) != null && !h.isEmpty()) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
                }
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
            byte[] body = readBody(in, headers);

            // "METHOD target HTTP/1.1", where the target may itself hold spaces
            Request req = new Request();
            int first = line.indexOf(' ');
            int last = line.lastIndexOf(' ');
            req.method = line.substring(0, first);
            String target = last > first ? line.substring(first + 1, last) : line.substring(first + 1);
            req.host = headers.containsKey("host") ? headers.get("host").replaceAll(":\\d+$", "") : "";
            int q = target.indexOf('?');
            req.path = q < 0 ? target : target.substring(0, q);
            if (q >= 0) {
                parseFields(target.substring(q + 1), req.query);
            }
            String type = headers.get("content-type");
            if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
                parseFields(new String(body, StandardCharsets.UTF_8), req.form);
            }

            Response res;
            try {
                res = backend.handle(req);
            } catch (Exception e) {
                e.printStackTrace();
                res = new Response(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            System.err.println(req.method + " " + req.host + req.path + " -> " + res.status);
            // Every status other than 200 goes out with the reason phrase "Error", and each answer
            // carries Connection: close, so unlike a persistent HTTP/1.1 server a client gets only
            // one request and answer per connection.
            String head = "HTTP/1.1 " + res.status + (res.status == 200 ? " OK" : " Error") + "\r\n"
                    + "Content-Type: " + res.type + "\r\n"
                    + "Content-Length: " + res.body.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.US_ASCII));
            if (!req.method.equals("HEAD")) {
                out.write(res.body);
            }
            out.flush();
        } catch (Exception e) {
            System.err.println("connection: " + e);
        }
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Only a Transfer-Encoding that is exactly "chunked" and a plain Content-Length are
        // understood. A body with neither is read as empty, and any trailer lines after the
        // zero-size chunk are read and dropped.
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            String size;
            while ((size = readLine(in)) != null) {
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    while ((size = readLine(in)) != null && !size.isEmpty()) {
                    }
                    break;
                }
                body.write(readFully(in, n));
                readLine(in);
            }
        } else if (headers.containsKey("content-length")) {
            body.write(readFully(in, Integer.parseInt(headers.get("content-length"))));
        }
        return body.toByteArray();
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) {
                return Arrays.copyOf(b, off);
            }
            off += r;
        }
        return b;
    }

    /** A line of UTF-8 text without its CR LF; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            line.write(c);
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        String s = new String(line.toByteArray(), StandardCharsets.UTF_8);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    /** a=1&b=2, each part percent-decoded when it is encoded (raw UTF-8 text passes through). */
    private static void parseFields(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
