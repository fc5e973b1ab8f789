// Stand-in for the app's servers (api.ubi-service.example, api.telematics.example, api.example,
// api.journey.example): HTTPS on 127.0.0.1:443 with stubs/stub.jks, answering from its own state.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** Answers one request path. */
    public interface Endpoint {
        JSONObject handle(Call call) throws JSONException;
    }

    /** Answers a request made for a user. */
    interface UserEndpoint {
        JSONObject handle(Call call, StubState.User user) throws JSONException;
    }

    /** The signature check, then the user the request names (401 when the server knows none). */
    static Endpoint signed(UserEndpoint endpoint) {
        return call -> {
            JSONObject refusal = call.refusalForUser();
            return refusal != null ? refusal : endpoint.handle(call, call.user());
        };
    }

    private static StubServer running;

    public final StubState state;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private HttpsServer server;
    /** Pictures the server hands out by URL (avatars, banners, the score explanation), served under /files/. */
    private final File files;

    private StubServer(File dir) {
        state = new StubState(new File(dir, "server/data"));
        files = new File(dir, "server/data/files");
        UserApi.register(this);
        MainApi.register(this);
        InfoApi.register(this);
        CarApi.register(this);
        MapApi.register(this);
        JourneyApi.register(this);
        ScoreApi.register(this);
    }

    /** Starts the server once per JVM and gives it a fresh state each time it is asked for. */
    public static synchronized StubServer start() throws Exception {
        File dir = new File(System.getProperty("stub.dir", "stubs"));
        // A later start() in the same JVM keeps the listener but wipes every user, SMS code, trip
        // and log line, so accounts never carry over from one run to the next.
        if (running == null) {
            StubServer stub = new StubServer(dir);
            stub.listen(new File(dir, "stub.jks"), Integer.getInteger("stub.port", 443));
            running = stub;
        } else {
            running.state.reset();
        }
        return running;
    }

    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    private void listen(File keyStore, int port) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // The address stubs/hosts gives the server names (127.0.0.1 unless changed there).
        InetAddress address = InetAddress.getByName("api.ubi-service.example");
        // One listener, on the address resolved for this single host name, answers for all the
        // server hosts named above, so requests are routed by path alone and the Host header is
        // never looked at, unlike separate servers per host name.
        server = HttpsServer.create(new InetSocketAddress(address, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::serve);
        server.createContext("/files/", this::serveFile);
        server.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String reply;
        try {
            Endpoint endpoint = routes.get(path);
            if (endpoint == null) {
                status = 404;
                reply = "{\"errorCode\":404,\"errorDescription\":\"no such service\"}";
            } else {
                byte[] raw = readAll(exchange.getRequestBody());
                if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                    raw = readAll(new GZIPInputStream(new ByteArrayInputStream(raw)));
                }
                String text = new String(raw, StandardCharsets.UTF_8);
                JSONObject body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
                synchronized (state) {
                    state.log(path + " " + body);
                    reply = endpoint.handle(new Call(path, body, state)).toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = "{\"errorCode\":500,\"errorDescription\":\"" + e + "\"}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(files, new File(exchange.getRequestURI().getPath()).getName());
        state.log("GET " + exchange.getRequestURI().getPath());
        byte[] out = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(file.isFile() ? 200 : 404, out.length == 0 ? -1 : out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
