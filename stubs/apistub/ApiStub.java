// A stand-in for the remote schedule API and licence server, used by the tests and the start
// command: it serves each client's configuration from stubs/clients.tsv and always refuses the
// licence (player blocked, licence expired yesterday). It has no other endpoint.
// Run by itself: java stubs/apistub/ApiStub.java [port]   (default 8080; runs until killed)
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

public final class ApiStub {
    private static final String ENDPOINT = "ListarInformacoesDeConfiguracaoPorCliente";

    private final HttpServer server;
    /** Client id to its row: id, title, streaming flag, update interval. */
    private final Map<String, String[]> clients = new HashMap<>();

    private ApiStub(HttpServer server) {
        this.server = server;
    }

    /** Starts serving on 127.0.0.1 (port 0 takes a free one), reading stubs/clients.tsv. */
    public static ApiStub start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ApiStub stub = new ApiStub(server);
        for (String line : Files.readAllLines(Paths.get("stubs", "clients.tsv"), StandardCharsets.UTF_8)) {
            if (!line.isBlank()) {
                String[] row = line.split("\t");
                stub.clients.put(row[0].trim(), row);
            }
        }
        server.createContext("/", stub::handle);
        server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/WebService/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        int n = parts.length;
        if (!exchange.getRequestMethod().equals("GET") || n < 2 || !parts[n - 2].equals(ENDPOINT)) {
            send(exchange, 404, "Not found");
            return;
        }
        String[] row = clients.get(parts[n - 1]);
        send(exchange, 200, row == null ? "[]" : "[{\"ClienteID\":" + row[0].trim()
                + ",\"TituloPlayer\":\"" + row[1].replace("\\", "\\\\").replace("\"", "\\\"")
                + "\",\"IsStreaming\":" + Boolean.parseBoolean(row[2].trim())
                + ",\"TempoAtualizacao\":" + Integer.parseInt(row[3].trim())
                + ",\"IsPlayerBloqueado\":true,\"DataValidadeLicenca\":\""
                + LocalDate.now().minusDays(1) + "\"}]");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ApiStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in at " + stub.baseUrl());
    }
}
