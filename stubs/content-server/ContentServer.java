// Stand-in for the content server (not rebuilt) that ContentServerClient
// (com.ericsson.cms.service.api.content) calls at content.server.url of
// product/conf/contentserver/contentserver.properties: a plain HTTP server on this machine whose
// files are a folder of this machine (the folder that content.server.root names; a content path
// is taken under it, as ContentServerUtil takes it). It serves the file uploader, in the client's
// two steps:
//   POST /fileuploader/upload?filePath=P   with X-File-Size: the file P is made (its folders too)
//        and 201 answers Location: /fileuploader/upload?uploadId=ID
//   PUT  /fileuploader/upload?uploadId=ID  with Content-Range: start-end (inclusive): the body is
//        written at start and 200 answers the bytes received; the upload ends when all
//        X-File-Size bytes have come
// (404 for an unknown upload, 400 for a range that does not fit the body or the size). Run it with
// the JDK alone:
//     java stubs/content-server/ContentServer.java [port] [folder]
// (port 8090 and folder product/content by default).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ContentServer {

    private static final String UPLOAD = "/fileuploader/upload";

    private final Path root;
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();

    /** A file being uploaded: where it goes, its size and the bytes received so far. */
    private static final class Upload {
        final Path file;
        final long size;
        long received;

        Upload(Path file, long size) {
            this.file = file;
            this.size = size;
        }
    }

    ContentServer(Path root) {
        this.root = root.toAbsolutePath().normalize();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        ContentServer contentServer = new ContentServer(Paths.get(args.length > 1 ? args[1] : "product/content"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", contentServer::handle);
        server.start();
        System.out.println("Content server stand-in on 127.0.0.1:" + port + ", files in " + contentServer.root);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (!ex.getRequestURI().getPath().equals(UPLOAD)) {
                send(ex, 404, "No such resource: " + ex.getRequestURI().getPath());
            } else if (ex.getRequestMethod().equals("POST") && query.containsKey("filePath")) {
                long size = Long.parseLong(ex.getRequestHeaders().getFirst("X-File-Size"));
                Path file = local(query.get("filePath"));
                Files.createDirectories(file.getParent());
                Files.write(file, new byte[0]);
                String id = UUID.randomUUID().toString();
                uploads.put(id, new Upload(file, size));
                ex.getResponseHeaders().set("Location", UPLOAD + "?uploadId=" + id);
                send(ex, 201, UPLOAD + "?uploadId=" + id);
            } else if (ex.getRequestMethod().equals("PUT") && query.containsKey("uploadId")) {
                Upload upload = uploads.get(query.get("uploadId"));
                if (upload == null) {
                    send(ex, 404, "No such upload: " + query.get("uploadId"));
                    return;
                }
                String range = ex.getRequestHeaders().getFirst("Content-Range").trim();
                long start = Long.parseLong(range.substring(0, range.indexOf('-')));
                long end = Long.parseLong(range.substring(range.indexOf('-') + 1));
                byte[] body = ex.getRequestBody().readAllBytes();
                if (end - start + 1 != body.length || end >= upload.size) {
                    send(ex, 400, "Range " + start + "-" + end + " does not fit " + body.length + " bytes of " + upload.size);
                    return;
                }
                synchronized (upload) {
                    try (RandomAccessFile out = new RandomAccessFile(upload.file.toFile(), "rw")) {
                        out.seek(start);
                        out.write(body);
                    }
                    upload.received += body.length;
                    if (upload.received >= upload.size) {
                        uploads.remove(query.get("uploadId"));
                    }
                    send(ex, 200, upload.received + " of " + upload.size + " bytes");
                }
            } else {
                send(ex, 405, ex.getRequestMethod() + " " + UPLOAD + " needs filePath (POST) or uploadId (PUT)");
            }
        } catch (RuntimeException e) {
            send(ex, 400, String.valueOf(e.getMessage()));
        }
    }

    /** The file of a content path: under the folder, unless it already lies there. */
    private Path local(String contentPath) {
        Path path = Paths.get(contentPath).normalize();
        if (path.isAbsolute() && path.startsWith(root)) {
            return path;
        }
        Path resolved = root.resolve(path.isAbsolute() ? path.getRoot().relativize(path) : path).normalize();
        if (!resolved.startsWith(root)) {
            throw new IllegalArgumentException("Path outside the content server folder: " + contentPath);
        }
        return resolved;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
