package com.zalveno.updateservice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A server on this machine for the tests: it records each request as "METHOD path body" with its
 * time, answers POSTs with the next of the queued statuses (200 when none is left) and the reply
 * body, and GET /file with the file bytes; GET /dropped sends the file bytes and then drops the
 * connection; anything else gets 404.
 */
public final class LoopbackServer {
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    public final List<Long> times = new CopyOnWriteArrayList<Long>();
    public final Deque<Integer> statuses = new ArrayDeque<Integer>();
    public volatile String reply = "";
    public volatile byte[] file = new byte[0];
    private final HttpServer server;

    public LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + path + " " + body);
            times.add(System.currentTimeMillis());
            int status = 404;
            byte[] out = new byte[0];
            if ("POST".equals(exchange.getRequestMethod())) {
                Integer queued;
                synchronized (statuses) {
                    queued = statuses.poll();
                }
                status = queued == null ? 200 : queued;
                out = reply.getBytes(StandardCharsets.UTF_8);
            } else if ("/dropped".equals(path)) {
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(file);
                exchange.getResponseBody().flush();
                throw new IOException("connection dropped");
            } else if ("/file".equals(path)) {
                status = 200;
                out = file;
            }
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** A reply to a CheckUpdate request. */
    public static String checkReply(String code, int needUpdate, String url, String md5) {
        return "{\"response\":{\"header\":{\"plat\":\"p\",\"result\":{\"code\":\"" + code + "\"}},"
                + "\"body\":{\"clientinfo\":{\"needupdate\":" + needUpdate + ",\"updateurl\":\"" + url
                + "\",\"updateversion\":\"2.0\",\"updateinfo\":\"i\",\"md5\":\"" + md5 + "\"}}}}";
    }

    /** Runs the main looper until the condition holds; fails after the time limit. */
    public static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
