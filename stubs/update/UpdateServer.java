// Stand-in for the app-update server, which this machine cannot reach: an HTTP server on loopback
// that answers GET /OtaUpdater/android/?product=P with {"version_code":N,"version_name":"..."} for
// the one product it knows, and 404 for any other. The app reads its address from the
// "UpdateServerUrl" setting.
// Run: java stubs/update/UpdateServer.java VERSION_CODE [VERSION_NAME] [--port 8080] [--product YOUR_PRODUCT_ID]
package update;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer {
    private final HttpServer server;

    public UpdateServer(int port, String product, int versionCode, String versionName) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/OtaUpdater/android/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            boolean known = query != null && query.contains("product=" + product);
            byte[] body = (known ? "{\"version_code\":" + versionCode + ",\"version_name\":\"" + versionName + "\"}" : "unknown product")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", known ? "application/json" : "text/plain");
            exchange.sendResponseHeaders(known ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** The URL the app is to ask, for this server's port. */
    public String url(String product) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/OtaUpdater/android/?product=" + product;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = 8080;
        String product = "YOUR_PRODUCT_ID";
        Integer code = null;
        String name = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port"))
                port = Integer.parseInt(args[++i]);
            else if (args[i].equals("--product"))
                product = args[++i];
            else if (code == null)
                code = Integer.parseInt(args[i]);
            else
                name = args[i];
        }
        if (code == null)
            throw new IllegalArgumentException("usage: UpdateServer VERSION_CODE [VERSION_NAME] [--port P] [--product ID]");
        UpdateServer server = new UpdateServer(port, product, code, name == null ? "1." + code : name);
        server.start();
        System.out.println("update server: " + server.url(product));
    }
}
