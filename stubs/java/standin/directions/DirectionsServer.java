// Stand-in for the map directions web service that AddNewJourney.getDistanceInfo calls, written for
// this project's tests and runs. Not part of the app, and it reaches no network.
// The app's URL names the real host over https; stubs/hosts points that host name at 127.0.0.1
// (-Djdk.net.hosts.file) and the JVM trusts this server's self-signed certificate through
// stubs/directions-trust.p12 (-Djavax.net.ssl.trustStore, password "standin"); the server's key is in
// stubs/directions-server.p12. Port 443 needs root.
// It answers /maps/api/directions/json?origin=lat,lng&destination=lat,lng (GET or POST) with one
// route of one leg whose distance is the great-circle distance between the two points, in km.
package standin.directions;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class DirectionsServer {

    static final double EARTH_RADIUS_KM = 6371.0;
    private static final char[] PASSWORD = "standin".toCharArray();

    private final HttpsServer server;

    private DirectionsServer(HttpsServer server) {
        this.server = server;
    }

    /**
     * Serves on 127.0.0.1:port with the key in keystore (PKCS12). A port still held by another run
     * is tried again for up to 60 s.
     */
    public static DirectionsServer start(int port, String keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        long end = System.currentTimeMillis() + 60000;
        HttpsServer https;
        while (true) {
            try {
                https = HttpsServer.create(address, 0);
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/maps/api/directions/json", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                answer(ex);
            }
        });
        https.start();
        return new DirectionsServer(https);
    }

    /** Port 443 and stubs/directions-server.p12 (relative to the working directory). */
    public static DirectionsServer start() throws Exception {
        return start(443, System.getProperty("directions.keystore", "stubs/directions-server.p12"));
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        String keystore = args.length > 1 ? args[1] : "stubs/directions-server.p12";
        start(port, keystore);
        System.out.println("directions stand-in on https://127.0.0.1:" + port + "/maps/api/directions/json");
    }

    private static void answer(HttpExchange ex) throws IOException {
        String json;
        try {
            double[] from = point(param(ex.getRequestURI().getRawQuery(), "origin"));
            double[] to = point(param(ex.getRequestURI().getRawQuery(), "destination"));
            double km = distanceKm(from[0], from[1], to[0], to[1]);
            json = String.format(Locale.US, "{\"routes\":[{\"legs\":[{"
                    + "\"distance\":{\"text\":\"%.1f km\",\"value\":%d},"
                    + "\"start_location\":{\"lat\":%s,\"lng\":%s},"
                    + "\"end_location\":{\"lat\":%s,\"lng\":%s}}]}],\"status\":\"OK\"}",
                    km, Math.round(km * 1000), from[0], from[1], to[0], to[1]);
        } catch (RuntimeException e) {
            json = "{\"routes\":[],\"status\":\"INVALID_REQUEST\"}";
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        throw new IllegalArgumentException("no " + name);
    }

    /** "lat,lng" */
    private static double[] point(String s) {
        String[] p = s.split(",");
        return new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    /** Great-circle (haversine) distance in km. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
