/*
 * Gives tests a real HTTP endpoint: every path gets the status and body the test last set, and the
 * latest request's URI and body are stored for assertions. Port 0 lets the system pick a free
 * port, which url() then reports.
 */
package com.braneza.mfjshop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** A server on 127.0.0.1 that answers every request with status and body, and keeps the last request. */
public class TestServer implements HttpHandler {
    public int status = 200;
    public String body = "";
    public String uri;
    public String request;
    private final HttpServer server;

    public TestServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // Overwritten on every request, so after several calls only the last uri and request
        // remain.
        uri = exchange.getRequestURI().toString();
        request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] answer = body.getBytes(StandardCharsets.UTF_8);
        // HttpServer reads -1 as no body, while 0 would mean a chunked body of unknown length, so
        // an empty answer must send -1.
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }
}
