/*
 * Stand-in for the update server, which can't be had here. It answers the app's CheckUpdate POST
 * with the JSON reply that CheckUpdateData reads, computed from the request and from the APK it is
 * given (needupdate when that APK's version is newer than the client's, the APK's MD5, the plat of
 * the request), and serves that APK for download. A malformed request gets status 400.
 *
 * Start: java stubs/server/com/zalveno/updateserver/UpdateServer.java PORT APK VERSION
 */
package com.zalveno.updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public final class UpdateServer {
    private final HttpServer server;
    private final File apk;
    private final String version;

    /** Serves on the loopback address; port 0 takes a free port. */
    public UpdateServer(int port, File apk, String version) throws IOException {
        this.apk = apk;
        this.version = version;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String apkPath() {
        return "/" + version + ".apk";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                String reply = check(exchange.getRequestBody().readAllBytes(),
                        exchange.getRequestHeaders().getFirst("Host"));
                send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
            } else if (apkPath().equals(exchange.getRequestURI().getPath())) {
                send(exchange, 200, Files.readAllBytes(apk.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 400, ("malformed request: " + e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String check(byte[] request, String host) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(request)).getDocumentElement();
        if (!"request".equals(root.getTagName()) || !"CheckUpdate".equals(root.getAttribute("key"))) {
            throw new IllegalArgumentException("not a CheckUpdate request");
        }
        String clientVersion = text(root, "client-version");
        String plat = text(root, "plat");
        int needUpdate = compare(version, clientVersion) > 0 ? 1 : 0;
        String md5 = String.format("%032x",
                new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(apk.toPath()))));
        return "{\"response\":{\"header\":{\"plat\":" + quote(plat) + ",\"result\":{\"code\":\"0\"}},"
                + "\"body\":{\"clientinfo\":{\"needupdate\":" + needUpdate
                + ",\"updateurl\":" + quote("http://" + host + apkPath())
                + ",\"updateversion\":" + quote(version)
                + ",\"updateinfo\":" + quote("version " + version + " for " + clientVersion)
                + ",\"md5\":\"" + md5 + "\"}}}}";
    }

    private static String text(Element root, String tag) {
        if (root.getElementsByTagName(tag).getLength() != 1) {
            throw new IllegalArgumentException("no single " + tag);
        }
        return root.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    /** Compares dotted version numbers part by part, a missing part counting as 0. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(i < x.length ? Long.parseLong(x[i]) : 0,
                    i < y.length ? Long.parseLong(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        UpdateServer server = new UpdateServer(Integer.parseInt(args[0]), new File(args[1]), args[2]);
        System.out.println("update server on http://127.0.0.1:" + server.getPort()
                + "/TVService/action.do, serving " + args[1] + " as version " + args[2]);
    }
}
