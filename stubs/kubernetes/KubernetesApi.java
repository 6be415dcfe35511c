// Stand-in for the Kubernetes API server (not rebuilt) that the geo-redundancy setting listener
// (com.sysavio.cms.geo.GeoNeptuneSettingMonitor through GeoRedundancyHandler) commands: a plain
// HTTP server on this machine, as `kubectl proxy` offers the API, that keeps the config maps and
// cron jobs it is sent. It serves, for any namespace N and name X:
//   PATCH /api/v1/namespaces/N/configmaps/X         (application/merge-patch+json)
//   PATCH /apis/batch/v1/namespaces/N/cronjobs/X    (application/merge-patch+json)
//   GET   the same paths: the object as merged so far (404 when it was never sent)
// A merge patch is applied as RFC 7386 says (objects merged key by key, null removes a key); an
// object that does not exist yet is created by its first patch. Run it with the JDK alone:
//     java stubs/kubernetes/KubernetesApi.java [port]
// (port 8001 by default, the port of `kubectl proxy`); the CMS finds it through the system
// property cms.kubernetes.url=http://127.0.0.1:8001 (namespace: cms.kubernetes.namespace, else
// "default").

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KubernetesApi {

    /**
     * This pattern also accepts configmaps under batch/v1 and cronjobs under api/v1, which the
     * Kubernetes API server answers with 404.
     */
    private static final Pattern OBJECT = Pattern.compile(
            "/(api/v1|apis/batch/v1)/namespaces/([^/]+)/(configmaps|cronjobs)/([^/]+)");

    private final Map<String, Map<String, Object>> objects = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8001;
        KubernetesApi api = new KubernetesApi();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", api::handle);
        server.start();
        System.out.println("Kubernetes API stand-in on 127.0.0.1:" + port);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Matcher m = OBJECT.matcher(path);
            if (!m.matches()) {
                send(ex, 404, status("the server could not find the requested resource"));
                return;
            }
            String method = ex.getRequestMethod();
            if (method.equals("GET")) {
                Map<String, Object> object = objects.get(path);
                send(ex, object == null ? 404 : 200, object == null ? status(m.group(3) + " \"" + m.group(4) + "\" not found") : object);
            } else if (method.equals("PATCH")) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                // Only merge patch is accepted here; the Kubernetes API server also takes
                // application/json-patch+json and application/strategic-merge-patch+json.
                if (type == null || !type.startsWith("application/merge-patch+json")) {
                    send(ex, 415, status("the body of the request was in an unknown format"));
                    return;
                }
                Object patch = Json.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                Map<String, Object> object;
                synchronized (objects) {
                    // The Kubernetes API server answers a merge patch of an object that does not
                    // exist with 404 NotFound.
                    object = objects.computeIfAbsent(path, p -> newObject(m));
                    merge(object, patch);
                }
                System.out.println("PATCH " + path + " " + Json.write(patch));
                send(ex, 200, object);
            } else {
                // Only GET and PATCH are served; the Kubernetes API server also takes PUT and
                // DELETE on an object's path.
                send(ex, 405, status("method " + method + " is not served"));
            }
        } catch (RuntimeException e) {
            send(ex, 400, status(String.valueOf(e.getMessage())));
        }
    }

    /**
     * The Kubernetes API server also adds uid, resourceVersion and creationTimestamp to metadata;
     * this object gets only name and namespace.
     */
    private static Map<String, Object> newObject(Matcher m) {
        Map<String, Object> object = new LinkedHashMap<>();
        object.put("apiVersion", m.group(1).equals("api/v1") ? "v1" : "batch/v1");
        object.put("kind", m.group(3).equals("configmaps") ? "ConfigMap" : "CronJob");
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("name", m.group(4));
        metadata.put("namespace", m.group(2));
        object.put("metadata", metadata);
        return object;
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> target, Object patch) {
        if (!(patch instanceof Map)) {
            throw new IllegalArgumentException("a merge patch must be a JSON object");
        }
        for (Map.Entry<String, Object> e : ((Map<String, Object>) patch).entrySet()) {
            if (e.getValue() == null) {
                target.remove(e.getKey());
            } else if (e.getValue() instanceof Map) {
                Object old = target.get(e.getKey());
                Map<String, Object> child = old instanceof Map ? (Map<String, Object>) old : new LinkedHashMap<>();
                merge(child, e.getValue());
                target.put(e.getKey(), child);
            } else {
                target.put(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * A Kubernetes Status also carries apiVersion, metadata, reason and code, such as
     * "reason":"NotFound","code":404; this one has only kind, status and message.
     */
    private static Map<String, Object> status(String message) {
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("kind", "Status");
        status.put("status", "Failure");
        status.put("message", message);
        return status;
    }

    private static void send(HttpExchange ex, int code, Object body) throws IOException {
        byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != j.s.length()) throw new IllegalArgumentException("Trailing text in JSON at " + j.i);
            return v;
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v == null) b.append("null");
            else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof Collection) {
                b.append('[');
                boolean first = true;
                for (Object o : (Collection<?>) v) {
                    if (!first) b.append(',');
                    first = false;
                    write(o, b);
                }
                b.append(']');
            } else if (v instanceof Number || v instanceof Boolean) b.append(v);
            else {
                b.append('"');
                for (char c : v.toString().toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object value() {
            ws();
            if (i >= s.length()) throw new IllegalArgumentException("Unexpected end of JSON");
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    ws();
                    String k = (String) value();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (s.charAt(i) == ',') { i++; continue; }
                    expect('}');
                    return m;
                }
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(i) == ',') { i++; continue; }
                    expect(']');
                    return l;
                }
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                i++;
                while (s.charAt(i) != '"') {
                    char d = s.charAt(i++);
                    if (d == '\\') {
                        char e = s.charAt(i++);
                        switch (e) {
                            case 'n': b.append('\n'); break;
                            case 't': b.append('\t'); break;
                            case 'r': b.append('\r'); break;
                            case 'b': b.append('\b'); break;
                            case 'f': b.append('\f'); break;
                            case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                            default: b.append(e);
                        }
                    } else b.append(d);
                }
                i++;
                return b.toString();
            }
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (start == i) throw new IllegalArgumentException("Bad JSON at " + i);
            String n = s.substring(start, i);
            return n.contains(".") || n.contains("e") || n.contains("E") ? (Object) Double.valueOf(n) : (Object) Long.valueOf(n);
        }

        private void expect(char c) {
            if (s.charAt(i) != c) throw new IllegalArgumentException("Expected " + c + " in JSON at " + i);
            i++;
        }
    }
}
