// Stand-in for the vendor's license API, which cannot be reached here: an HTTP server on 127.0.0.1 at
// the port given as its argument, printing each body posted to /statsgui/verify and always refusing it.
package standin;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

public final class LicenseApiStandIn {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/statsgui/verify", exchange -> {
            System.out.println("Received: " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("{\"valid\": false}".getBytes());
            exchange.close();
        });
        server.start();
    }
}
