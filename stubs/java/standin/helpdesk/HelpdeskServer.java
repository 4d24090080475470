// Stand-in for the helpdesk's web service, written for this project's tests and runs.
// Not part of the app and not the real service: a small in-memory server that answers the
// SOAP operations the app sends, seeded from stubs/helpdesk-seed.txt.
package standin.helpdesk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The stand-in helpdesk server. Answers an HTTP POST of a SOAP envelope at any path with the
 * reply envelope that parser.UserParser reads (web-service version 6.9 on every reply).
 * <pre>
 *   HelpdeskServer server = HelpdeskServer.start(0);   // free loopback port, default seed
 *   String serviceUrl = server.url();                  // http://127.0.0.1:port
 *   ...
 *   server.stop();
 * </pre>
 * Run alone: {@code java -cp <classes> standin.helpdesk.HelpdeskServer [port|demo] [seedFile]}
 * (defaults 8099 and stubs/helpdesk-seed.txt; demo: 8099 and 80, see alsoOn).
 */
public final class HelpdeskServer {

    /** Seed used by start(int): the system property helpdesk.seed, else this path. */
    static final String DEFAULT_SEED = "stubs/helpdesk-seed.txt";

    private final HttpServer http;
    private final List<HttpServer> morePorts = new CopyOnWriteArrayList<>();
    private final ExecutorService pool;
    private final Store store;
    private final Map<String, Operation> operations = new HashMap<>();
    private final Map<String, String> lastRequests = new ConcurrentHashMap<>();
    private volatile boolean verbose;

    private HelpdeskServer(HttpServer http, ExecutorService pool, Store store) {
        this.http = http;
        this.pool = pool;
        this.store = store;
        CoreOperations.register(operations);
        TicketOperations.register(operations);
        SiteOperations.register(operations);
        ItemOperations.register(operations);
        AssetOperations.register(operations);
    }

    /** Starts on the port (0 = a free one) of 127.0.0.1 with the default seed file. */
    public static HelpdeskServer start(int port) throws IOException {
        String prop = System.getProperty("helpdesk.seed");
        return start(port, Paths.get(prop != null && !prop.isEmpty() ? prop : DEFAULT_SEED));
    }

    /** Starts on the port (0 = a free one) of 127.0.0.1, seeded from the given file. */
    public static HelpdeskServer start(int port, Path seed) throws IOException {
        if (seed == null || !Files.isRegularFile(seed)) {
            throw new IOException("helpdesk seed file not found: "
                    + (seed == null ? "null" : seed.toAbsolutePath()));
        }
        Store store = new Store();
        store.load(seed);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final AtomicInteger n = new AtomicInteger();
        ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "helpdesk-standin-" + n.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        HelpdeskServer server = new HelpdeskServer(http, pool, store);
        server.listen(http);
        return server;
    }

    /**
     * Answers on one more port of 127.0.0.1 too, from the same records: the demo helpdesk is one
     * server on 8099 (Login's check of the demo technician) and 80 (the demo service, path /demo).
     */
    public void alsoOn(int port) throws IOException {
        HttpServer more = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        listen(more);
        morePorts.add(more);
    }

    /** Serves every path of the HTTP server from this server's records, on its threads. */
    private void listen(HttpServer server) {
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(pool);
        server.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:port"; the app appends /NetHDwebserviceB.exe/soap/INetHDWebServiceB. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        for (HttpServer more : morePorts) {
            more.stop(0);
        }
        pool.shutdownNow();
    }

    /** A copy of the stored records of a table (see stubs/helpdesk-seed.txt for the layouts). */
    public List<String[]> rows(String table) {
        synchronized (store) {
            return store.copy(table.toLowerCase(Locale.ROOT));
        }
    }

    /** The last envelope received for an operation (e.g. "NHInsertAction3"), or null. */
    public String lastRequest(String operation) {
        return lastRequests.get(operation);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        boolean demo = args.length > 0 && "demo".equals(args[0]);
        int port = args.length > 0 && !demo ? Integer.parseInt(args[0]) : 8099;
        HelpdeskServer server = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        if (demo) {
            server.alsoOn(80);
        }
        server.verbose = true;
        System.out.println("Stand-in helpdesk server listening at " + server.url() + (demo ? " and port 80" : "")
                + " (service path /NetHDwebserviceB.exe/soap/INetHDWebServiceB); stop it with Ctrl+C");
        new CountDownLatch(1).await(); // serves until the process is killed
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                byte[] body = "Stand-in helpdesk server: POST SOAP envelopes here.\n"
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                return;
            }
            String text = new String(readAll(exchange.getRequestBody()),
                    charsetOf(exchange.getRequestHeaders().getFirst("Content-Type")));
            SoapRequest request = SoapRequest.parse(text);
            if (!request.operation.isEmpty()) {
                lastRequests.put(request.operation, text);
            }
            Reply reply = dispatch(request);
            if (verbose) {
                System.out.println(request.operation + " -> " + (reply.status ? "ok" : "failed")
                        + " id=" + reply.id + (reply.message.isEmpty() ? "" : " \"" + reply.message + "\""));
            }
            byte[] body = reply.toXml(request.operation).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        } finally {
            exchange.close();
        }
    }

    private Reply dispatch(SoapRequest request) {
        if (request.operation.isEmpty()) {
            return Reply.fail("Request is not a SOAP envelope");
        }
        Operation op = operations.get(request.operation);
        if (op == null) {
            return Reply.fail("Unknown operation " + request.operation);
        }
        try {
            synchronized (store) {
                return op.handle(request, store);
            }
        } catch (RuntimeException e) {
            return Reply.fail("Server error in " + request.operation + ": " + e);
        }
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                    try {
                        return Charset.forName(p.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException e) {
                        break;
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
