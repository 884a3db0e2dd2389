/*
 * Stand-in for Aliyun OSS, for the example and the tests: a small HTTP/1.1 server on 127.0.0.1 that the
 * OSS SDK reaches as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the
 * uploader's endpoint stays as it is. Objects are kept in memory by bucket (the first label of the
 * Host) and key: PUT stores the body and answers with its ETag (MD5),
 * GET /key gives an object back, GET / lists the bucket's keys, DELETE /key removes an object.
 * Header names are written as OSS writes them ("ETag", "x-oss-request-id"): the SDK reads them by exact name.
 * Run alone: java stubs/oss/OssStandIn.java [port]
 */
package oss;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OssStandIn {
    // "bucket/key" -> body
    public final Map<String, byte[]> objects = new ConcurrentSkipListMap<>();
    private final ServerSocket server;
    private final ExecutorService pool = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "oss-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    public OssStandIn(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    pool.execute(() -> serve(socket));
                } catch (IOException closed) {
                    return;
                }
            }
        });
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
        pool.shutdownNow();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String requestLine;
            while ((requestLine = readLine(in)) != null && !requestLine.isEmpty()) {
                String[] parts = requestLine.split(" ");
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                    int colon = line.indexOf(':');
                    headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
                String length = headers.get("Content-Length");
                byte[] body = in.readNBytes(length == null ? 0 : Integer.parseInt(length));
                handle(parts[0], URI.create(parts[1]), headers, body, out);
            }
        } catch (IOException | RuntimeException e) {
            // the client went away
        }
    }

    private void handle(String method, URI uri, Map<String, String> headers, byte[] body, OutputStream out) throws IOException {
        String host = uri.getHost() != null ? uri.getHost() : headers.get("Host");
        String bucket = host.split("[.:]")[0];
        String name = bucket + uri.getPath();
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("x-oss-request-id", UUID.randomUUID().toString());
        switch (method) {
            case "PUT":
                objects.put(name, body);
                reply.put("ETag", "\"" + md5(body) + "\"");
                send(out, 200, reply, new byte[0]);
                break;
            case "DELETE":
                objects.remove(name);
                send(out, 204, reply, new byte[0]);
                break;
            case "GET": {
                byte[] object = objects.get(name);
                if (uri.getPath().equals("/")) {
                    StringBuilder list = new StringBuilder();
                    for (String stored : objects.keySet()) {
                        if (stored.startsWith(name)) {
                            list.append(stored.substring(name.length())).append('\n');
                        }
                    }
                    send(out, 200, reply, list.toString().getBytes(StandardCharsets.UTF_8));
                } else if (object == null) {
                    send(out, 404, reply, new byte[0]);
                } else {
                    send(out, 200, reply, object);
                }
                break;
            }
            default:
                send(out, 405, reply, new byte[0]);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static void send(OutputStream out, int status, Map<String, String> headers, byte[] body) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 " + status + " " + (status < 300 ? "OK" : "Error") + "\r\n");
        headers.forEach((name, value) -> head.append(name).append(": ").append(value).append("\r\n"));
        head.append("Content-Length: ").append(body.length).append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    public static String md5(byte[] body) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        OssStandIn standIn = new OssStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("OSS stand-in on 127.0.0.1:" + standIn.port());
        Thread.currentThread().join();
    }
}
