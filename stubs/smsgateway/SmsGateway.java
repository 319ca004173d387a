// Stand-in for the SMS gateway that JoinActivity.sendSms() posts to, an outside server that can't be had here:
// an HTTP server on 127.0.0.1 that takes the posted form (apikey, numbers, message, sender), answers how many
// messages it took, one a number, and keeps each form that it took. It sends nothing anywhere.
// The app posts to it once the system property sms.gateway.url is set to url().
package smsgateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmsGateway {
    private final HttpServer server;
    private final List<Map<String, String>> received = new CopyOnWriteArrayList<>();

    public SmsGateway() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/send/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = new HashMap<>();
                for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] field = pair.split("=", 2);
                    form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
                            field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
                }
                String numbers = form.getOrDefault("numbers", "");
                int taken = numbers.isEmpty() || form.getOrDefault("message", "").isEmpty() ? 0 : numbers.split(",").length;
                if (taken > 0) {
                    received.add(form);
                }
                byte[] answer = ("{\"status\":\"" + (taken > 0 ? "success" : "failure") + "\",\"num_messages\":" + taken + "}")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/send/?";
    }

    public List<Map<String, String>> received() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }
}
