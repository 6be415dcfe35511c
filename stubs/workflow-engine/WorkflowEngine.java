// Stand-in for the workflow engine server (not rebuilt): a plain HTTP server on this machine that
// answers what the CMS sends the engine and keeps what it is sent. It serves the engine's REST
// interface under /workflow (processes, tasks, resources, resourcegroups, activities, statistics,
// templates, processes/actions/archiveByCriteria) and its SOAP AdaptorService
// (/workflow/services/AdaptorService) that takes workflow messages (create, task-complete,
// task-update). Run it with the JDK alone:
//     java stubs/workflow-engine/WorkflowEngine.java [port] [seed.json]
// (port 7070 by default, the port of the code's host app:7070; the seed file lists templates,
// resource groups and resources, stubs/workflow-engine/seed.json by default). A template's
// "resourceGroup" runs its processes on an online resource of that group (they then show as
// activities); its "userTask" gives each process a task queued for that group. Further endpoints
// let a test drive the engine's side: POST /workflow/templates, /workflow/resourcegroups and
// /workflow/resources add items (JSON); POST /workflow/processes/{id}/status?value=S&error=E sets a
// process status; POST /workflow/admin/send?url=U posts a workflow message (XML body) in a SOAP
// envelope to a CMS adaptor at U and answers its reply.
//
// Its plug-ins and event handlers are the CMS's own classes, which run where the CMS's local beans
// resolve: in the application server beside the CMS. The third argument names the engine's plug-in
// configuration (stubs/workflow-engine/plugins.properties: a class name per plug-in point, the
// colleagues of its mediator and their settings); the system property workflow.host gives the
// address of the plug-in host deployed beside the CMS (stubs/workflow-engine/host), which loads
// each class by its name and calls it. The engine calls them where the real one does: a start
// message's command is wrapped in the configured command (message.command); a template posted with
// its JPDL ("jpdl") gets its start variables from the template reader (template.reader); POST
// /workflow/resourcegroups/{name}/allocate allocates the group's oldest queued task through the
// allocation strategy; POST /workflow/tasks/{taskId}/assign?user=U&assigner=A validates the
// assignment first; GET /workflow/processes?user=U filters the search by the user's filters;
// GET /workflow/users lists the users with task permissions; GET and POST /workflow/settings/{path}
// read and save settings; each start and end of a work order is an event for the colleagues.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class WorkflowEngine {

    static final String WPCL = "urn:sysavio:workflow:wpcl";
    static final List<String> ACTIVE = Arrays.asList("CREATED", "RUNNING", "BUSY", "QUEUED", "PAUSED");

    final AtomicLong ids = new AtomicLong(1000);
    final List<Map<String, Object>> templates = new ArrayList<>();
    final List<Map<String, Object>> groups = new ArrayList<>();
    final List<Map<String, Object>> resources = new ArrayList<>();
    final List<Map<String, Object>> processes = new ArrayList<>();
    final List<Map<String, Object>> tasks = new ArrayList<>();
    final Properties plugins = new Properties();
    final ExecutorService events = Executors.newSingleThreadExecutor();
    String host;
    int port;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7070;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/workflow-engine/seed.json");
        WorkflowEngine engine = new WorkflowEngine();
        engine.port = port;
        Path config = Paths.get(args.length > 2 ? args[2] : "stubs/workflow-engine/plugins.properties");
        if (Files.exists(config)) {
            try (InputStream in = Files.newInputStream(config)) {
                engine.plugins.load(in);
            }
        }
        engine.host = System.getProperty("workflow.host");
        if (Files.exists(seed)) {
            engine.seed(Json.parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/workflow/", engine::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("workflow engine stand-in listening on 127.0.0.1:" + port);
    }

    @SuppressWarnings("unchecked")
    synchronized void seed(Object data) {
        Map<String, Object> seed = (Map<String, Object>) data;
        for (Object t : list(seed.get("templates"))) addTemplate((Map<String, Object>) t);
        for (Object g : list(seed.get("resourcegroups"))) addGroup((Map<String, Object>) g);
        for (Object r : list(seed.get("resources"))) addResource((Map<String, Object>) r);
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/workflow".length());
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            if (path.equals("/services/AdaptorService") && method.equals("POST")) {
                send(ex, 200, "text/xml; charset=utf-8", adaptor(body(ex)));
                return;
            }
            if (path.equals("/admin/send") && method.equals("POST")) {
                send(ex, 200, "text/xml; charset=utf-8", forward(q.get("url"), body(ex)));
                return;
            }
            String body = method.equals("POST") ? body(ex) : null;
            Object answer = hosted(method, path, q, body);
            if (answer == null) {
                synchronized (this) {
                    answer = rest(method, path, q, body);
                }
            }
            if (answer == null) {
                send(ex, 404, "application/json", "{\"error\":\"not found\"}");
            } else {
                send(ex, 200, "application/json", Json.write(answer));
            }
        } catch (IllegalArgumentException e) {
            send(ex, 400, "application/json", Json.write(Map.of("error", String.valueOf(e.getMessage()))));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", Json.write(Map.of("error", String.valueOf(e))));
        }
    }

    @SuppressWarnings("unchecked")
    Object rest(String method, String path, Map<String, String> q, String body) {
        if (method.equals("POST")) {
            switch (path) {
                case "/templates": return addTemplate((Map<String, Object>) Json.parse(body));
                case "/resourcegroups": return addGroup((Map<String, Object>) Json.parse(body));
                case "/resources": return addResource((Map<String, Object>) Json.parse(body));
                case "/processes/actions/archiveByCriteria": return archive(Json.parse(body));
                default:
                    if (path.matches("/processes/\\d+/status")) {
                        Map<String, Object> p = process(Long.parseLong(path.split("/")[2]));
                        if (p == null) return null;
                        setStatus(p, q.get("value").toUpperCase(), q.get("error"));
                        return view(p, "full");
                    }
                    return null;
            }
        }
        switch (path) {
            case "/processes": {
                List<Object> items = new ArrayList<>();
                for (Map<String, Object> p : processes) {
                    if (matches(q.get("titleId"), p.get("titleId")) && filtered(p, q.get("filters"))) items.add(view(p, q.get("detail")));
                }
                return page(items, q);
            }
            case "/tasks": {
                List<Object> items = new ArrayList<>();
                Collection<String> userGroups = groupsOfUser(q.get("user"));
                for (Map<String, Object> t : tasks) {
                    if (q.get("user") == null || q.get("user").equals(t.get("user"))
                            || (t.get("user") == null && userGroups.contains(t.get("group")))) {
                        items.add(t);
                    }
                }
                return page(items, q);
            }
            case "/resources": {
                List<Object> items = new ArrayList<>();
                for (Map<String, Object> r : resources) {
                    if (matches(q.get("name"), r.get("name")) && matches(q.get("systemId"), r.get("systemId"))) {
                        items.add(resourceView(r));
                    }
                }
                if (q.get("name") != null && items.isEmpty()) return null;
                return page(items, q);
            }
            case "/resourcegroups": {
                List<Object> items = new ArrayList<>();
                for (Map<String, Object> g : groups) items.add(groupView(g));
                return page(items, q);
            }
            case "/activities": {
                List<Object> items = new ArrayList<>();
                Collection<String> providers = split(q.get("providerId"));
                for (Map<String, Object> p : processes) {
                    if (ACTIVE.contains(p.get("status")) && p.get("resourceId") != null
                            && (providers.isEmpty() || providers.contains(p.get("providerId")))) {
                        Map<String, Object> a = new LinkedHashMap<>();
                        for (String k : List.of("id", "resourceId", "resource", "template", "current", "progress", "titleId", "providerId")) {
                            a.put(k, p.get(k));
                        }
                        items.add(a);
                    }
                }
                return page(items, q);
            }
            case "/statistics": {
                long since = q.get("since") == null ? 0 : parseDate(q.get("since"));
                Collection<String> providers = split(q.get("providerId"));
                Map<String, Object> counts = new LinkedHashMap<>();
                for (Map<String, Object> p : processes) {
                    if (((Number) p.get("startDate")).longValue() >= since
                            && (providers.isEmpty() || providers.contains(p.get("providerId")))) {
                        counts.merge((String) p.get("status"), 1L, (a, b) -> ((Long) a) + ((Long) b));
                    }
                }
                return Map.of("counts", counts);
            }
            case "/templates": {
                List<Object> items = new ArrayList<>();
                for (Map<String, Object> t : templates) {
                    if (matches(q.get("id"), t.get("id")) && (q.get("filter") == null || hasVariable(t, q.get("filter")))) {
                        Map<String, Object> v = new LinkedHashMap<>(t);
                        v.remove("userTask");
                        v.remove("resourceGroup");
                        items.add(v);
                    }
                }
                return page(items, q);
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- plug-ins

    /** The answers that go through a plug-in; null for the rest. Plug-ins run outside the engine's lock. */
    @SuppressWarnings("unchecked")
    Object hosted(String method, String path, Map<String, String> q, String body) throws IOException {
        if (method.equals("GET") && path.equals("/processes") && q.get("user") != null) {
            Object filters = plugin("filter", "search.filter.provider", Map.of("user", q.get("user")));
            if (filters != null) q.put("filters", Json.write(filters));
            return null;
        }
        if (method.equals("POST") && path.equals("/templates") && body.contains("\"jpdl\"")) {
            Map<String, Object> template = (Map<String, Object>) Json.parse(body);
            Map<String, Object> read = (Map<String, Object>) plugin("template", "template.reader", Map.of("jpdl", template.remove("jpdl")));
            if (read == null) return null;
            template.putIfAbsent("name", read.get("name"));
            template.put("variables", read.get("variables"));
            synchronized (this) {
                return addTemplate(template);
            }
        }
        if (method.equals("GET") && path.equals("/users")) {
            Object users = plugin("users", "user.provider", Map.of());
            return users == null ? null : page((List<Object>) users, q);
        }
        if (path.startsWith("/settings/")) {
            Map<String, Object> call = new LinkedHashMap<>();
            call.put("path", path.substring("/settings/".length()));
            if (method.equals("POST")) call.put("settings", Json.parse(body));
            return plugin("settings", "settings.provider", call);
        }
        if (method.equals("POST") && path.matches("/resourcegroups/[^/]+/allocate")) {
            String name = path.split("/")[2];
            Map<String, Object> call = new LinkedHashMap<>();
            Map<String, Object> task;
            synchronized (this) {
                task = tasks.stream().filter(t -> name.equals(t.get("group")) && t.get("user") == null).findFirst().orElse(null);
                if (task == null) throw new IllegalArgumentException("No queued task in group " + name);
                List<Object> members = new ArrayList<>();
                for (Map<String, Object> r : resources) {
                    if (!list(r.get("groups")).contains(name)) continue;
                    members.add(Map.of("id", r.get("id"), "name", r.get("name"), "state", r.get("state")));
                    call.put("resourceType", r.get("resourceType"));
                    call.put("systemId", r.get("systemId"));
                }
                call.put("resources", members);
            }
            call.put("group", name);
            call.put("tokenId", task.get("id"));
            Map<String, Object> allocated = (Map<String, Object>) plugin("allocate", "allocation.strategy", call);
            if (allocated == null) return null;
            synchronized (this) {
                if (!"".equals(allocated.get("resource"))) task.put("user", allocated.get("resource"));
            }
            return task;
        }
        if (method.equals("POST") && path.matches("/tasks/[^/]+/assign")) {
            Map<String, Object> task;
            synchronized (this) {
                task = tasks.stream().filter(t -> path.split("/")[2].equals(t.get("taskId"))).findFirst().orElse(null);
            }
            if (task == null) return null;
            Map<String, Object> call = new LinkedHashMap<>();
            call.put("assignee", q.get("user"));
            call.put("assigner", q.getOrDefault("assigner", q.get("user")));
            call.put("processes", List.of(task.get("id")));
            plugin("validate", "task.assignment.validator", call);
            synchronized (this) {
                task.put("user", q.get("user"));
            }
            return task;
        }
        return null;
    }

    /** Calls the plug-in of the given point in the plug-in host; null where none is configured. */
    Object plugin(String point, String key, Map<String, Object> call) throws IOException {
        String name = plugins.getProperty(key);
        if (name == null || host == null) return null;
        Map<String, Object> body = new LinkedHashMap<>(call);
        body.put("class", name);
        body.put("engine", "http://127.0.0.1:" + port + "/workflow");
        HttpURLConnection c = (HttpURLConnection) new URL(host + "/" + point).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(Json.write(body).getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
        String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        Object answer = text.startsWith("{") || text.startsWith("[") ? Json.parse(text) : Map.of("error", text);
        if (status == 409) throw new IllegalArgumentException(String.valueOf(((Map<?, ?>) answer).get("error")));
        if (status >= 400) throw new IllegalStateException(name + " failed: " + (answer instanceof Map ? ((Map<?, ?>) answer).get("error") : text));
        return answer;
    }

    /** Sends a work order's event to the engine's colleagues, after the call that made it. */
    void event(String type, Map<String, Object> p) {
        String colleagues = plugins.getProperty("colleagues");
        if (colleagues == null || host == null) return;
        Map<String, Object> call = new LinkedHashMap<>();
        call.put("type", type);
        call.put("process", view(p, "full"));
        call.put("colleagues", split(colleagues));
        Map<String, Object> settings = new LinkedHashMap<>();
        for (String k : plugins.stringPropertyNames()) if (k.startsWith("colleague.")) settings.put(k.substring("colleague.".length()), plugins.getProperty(k));
        call.put("settings", settings);
        events.execute(() -> {
            try {
                plugin("event", "colleagues", call);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /** Whether a work order passes the search filters (a name and the values it may take). */
    static boolean filtered(Map<String, Object> p, String filters) {
        if (filters == null) return true;
        for (Object f : list(Json.parse(filters))) {
            Map<?, ?> filter = (Map<?, ?>) f;
            Object value = "active".equals(filter.get("name")) ? (ACTIVE.contains(p.get("status")) ? "1" : "0") : p.get(filter.get("name"));
            if (!list(filter.get("values")).contains(String.valueOf(value))) return false;
        }
        return true;
    }

    /** A start message's command, wrapped in the configured command by the plug-in host. */
    Element command(Element msg) throws Exception {
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(msg), new StreamResult(out));
        Object wrapped = plugin("command", "message.command", Map.of("message", out.toString()));
        return wrapped == null ? msg : parse((String) ((Map<?, ?>) wrapped).get("message")).getDocumentElement();
    }

    // ---------------------------------------------------------------- SOAP adaptor

    String adaptor(String soap) throws Exception {
        Document doc = parse(soap);
        NodeList found = doc.getElementsByTagNameNS(WPCL, "message");
        if (found.getLength() == 0) {
            return envelope("<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>no workflow message</faultstring></soapenv:Fault>");
        }
        Element msg = (Element) found.item(0);
        for (Element child : children(msg)) {
            if (child.getLocalName().equals("command") && child.getAttribute("name").equals("create")) {
                try {
                    msg = command(msg);
                } catch (Exception e) {
                    return envelope("<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + xml(String.valueOf(e.getMessage()))
                            + "</faultstring></soapenv:Fault>");
                }
                break;
            }
        }
        String uid = msg.getAttribute("uid");
        String key = msg.getAttribute("key");
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, Object> values = new LinkedHashMap<>();
        String command = null;
        for (Element child : children(msg)) {
            if (child.getLocalName().equals("command")) {
                command = child.getAttribute("name");
                for (Element p : children(child)) params.put(p.getAttribute("name"), text(p));
            } else if (child.getLocalName().equals("payload")) {
                for (Element v : children(child)) {
                    if (v.getLocalName().equals("list")) {
                        List<String> items = new ArrayList<>();
                        for (Element i : children(v)) items.add(text(i));
                        values.put(v.getAttribute("name"), items);
                    } else {
                        values.put(v.getAttribute("name"), text(v));
                    }
                }
            }
        }
        Map<String, String> reply = new LinkedHashMap<>();
        String type;
        synchronized (this) {
            try {
                reply.putAll(execute(command, key, params, values));
                type = "ack";
            } catch (IllegalArgumentException e) {
                reply.put("error-message", e.getMessage());
                type = "nack";
            }
        }
        StringBuilder out = new StringBuilder("<wpcl:message xmlns:wpcl=\"" + WPCL + "\" uid=\"" + xml(uid) + "\"");
        if (!key.isEmpty()) out.append(" key=\"").append(xml(key)).append('"');
        out.append(" type=\"").append(type).append("\"><wpcl:payload>");
        for (Map.Entry<String, String> e : reply.entrySet()) {
            out.append("<wpcl:value name=\"").append(xml(e.getKey())).append("\">").append(xml(e.getValue())).append("</wpcl:value>");
        }
        out.append("</wpcl:payload></wpcl:message>");
        return envelope(out.toString());
    }

    Map<String, String> execute(String command, String key, Map<String, String> params, Map<String, Object> values) {
        if ("create".equals(command)) {
            String name = params.get("_template");
            Map<String, Object> template = null;
            for (Map<String, Object> t : templates) if (name != null && name.equals(t.get("name"))) template = t;
            if (template == null) throw new IllegalArgumentException("Unknown template " + name);
            for (Object v : list(template.get("variables"))) {
                Map<?, ?> var = (Map<?, ?>) v;
                if (Boolean.TRUE.equals(var.get("required")) && values.get(var.get("name")) == null) {
                    throw new IllegalArgumentException("Missing start variable " + var.get("name"));
                }
            }
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("id", String.valueOf(ids.incrementAndGet()));
            p.put("template", name);
            p.put("status", "RUNNING");
            p.put("titleId", values.get("titleId"));
            p.put("providerId", values.get("providerId"));
            p.put("priority", params.get("priority"));
            p.put("current", "start");
            p.put("progress", "0");
            p.put("startDate", System.currentTimeMillis());
            p.put("requestKey", key);
            p.put("variables", values);
            p.put("category", template.get("category"));
            processes.add(p);
            Object runsOn = template.get("resourceGroup");
            for (Map<String, Object> r : resources) {
                if (runsOn != null && list(r.get("groups")).contains(runsOn) && "Online".equalsIgnoreCase((String) r.get("state"))) {
                    p.put("resourceId", r.get("id"));
                    p.put("resource", r.get("name"));
                    p.put("current", runsOn);
                    break;
                }
            }
            Object group = template.get("userTask");
            if (group != null) {
                Map<String, Object> t = new LinkedHashMap<>();
                t.put("id", p.get("id"));
                t.put("taskId", String.valueOf(ids.incrementAndGet()));
                t.put("name", name + " task");
                t.put("group", group);
                t.put("template", name);
                t.put("titleId", p.get("titleId"));
                t.put("providerId", p.get("providerId"));
                t.put("start", System.currentTimeMillis());
                tasks.add(t);
                p.put("current", t.get("name"));
            }
            event("STARTED", p);
            return Map.of("processId", (String) p.get("id"));
        }
        if ("task-complete".equals(command) || "task-update".equals(command)) {
            Map<String, Object> task = null;
            for (Map<String, Object> t : tasks) if (t.get("taskId").equals(key)) task = t;
            Map<String, Object> p = task != null ? process(Long.parseLong((String) task.get("id"))) : byRequestKey(key);
            if (p == null) throw new IllegalArgumentException("No task or process for key " + key);
            @SuppressWarnings("unchecked")
            Map<String, Object> variables = (Map<String, Object>) p.get("variables");
            variables.putAll(values);
            if ("task-update".equals(command)) {
                if (params.get("percent") != null) p.put("progress", params.get("percent"));
            } else {
                if (task != null) tasks.remove(task);
                setStatus(p, "COMPLETED", null);
            }
            return Map.of("processId", (String) p.get("id"));
        }
        throw new IllegalArgumentException("Unknown command " + command);
    }

    /** Posts a workflow message to a CMS adaptor as the engine does, and gives its reply. */
    String forward(String url, String message) throws IOException {
        if (url == null) throw new IllegalArgumentException("url is required");
        String body = message.replaceFirst("^<\\?xml[^>]*\\?>", "");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        c.setRequestProperty("SOAPAction", "");
        try (OutputStream out = c.getOutputStream()) {
            out.write(envelope(body).getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
        return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- model

    @SuppressWarnings("unchecked")
    Object archive(Object criteria) {
        int archived = 0;
        for (Object c : list(criteria)) {
            Map<String, Object> crit = (Map<String, Object>) c;
            List<Object> titleIds = crit.get("titleId") instanceof List ? (List<Object>) crit.get("titleId") : List.of(crit.get("titleId"));
            boolean inProgress = Boolean.TRUE.equals(crit.get("includeInprogress"));
            Map<String, Object> errorTime = (Map<String, Object>) crit.get("errorTime");
            for (Map<String, Object> p : processes) {
                if (!titleIds.stream().anyMatch(t -> String.valueOf(t).equals(String.valueOf(p.get("titleId"))))) continue;
                boolean failed = "ERROR".equals(p.get("status"));
                if (!failed && !(inProgress && ACTIVE.contains(p.get("status")))) continue;
                if (errorTime != null && errorTime.get("to") != null && failed
                        && ((Number) p.getOrDefault("errorDate", 0L)).longValue() > ((Number) errorTime.get("to")).longValue()) continue;
                setStatus(p, "ARCHIVED", null);
                archived++;
            }
        }
        return Map.of("archived", String.valueOf(archived));
    }

    void setStatus(Map<String, Object> p, String status, String error) {
        p.put("status", status);
        String type = Map.of("ERROR", "FAILED", "CANCELLED", "CANCELLED", "COMPLETED", "COMPLETED", "ARCHIVED", "DELETED").get(status);
        if (type != null) event(type, p);
        if (status.equals("ERROR")) {
            p.put("errorMessage", error);
            p.put("errorCategory", "Execution");
            p.put("errorDate", System.currentTimeMillis());
        }
        if (!ACTIVE.contains(status)) {
            p.put("endDate", System.currentTimeMillis());
            tasks.removeIf(t -> t.get("id").equals(p.get("id")));
        }
    }

    Map<String, Object> addTemplate(Map<String, Object> t) {
        t.putIfAbsent("id", String.valueOf(ids.incrementAndGet()));
        t.putIfAbsent("variables", new ArrayList<>());
        templates.add(t);
        return t;
    }

    Map<String, Object> addGroup(Map<String, Object> g) {
        g.putIfAbsent("id", String.valueOf(ids.incrementAndGet()));
        groups.add(g);
        return g;
    }

    Map<String, Object> addResource(Map<String, Object> r) {
        r.putIfAbsent("id", String.valueOf(ids.incrementAndGet()));
        r.putIfAbsent("state", "Online");
        r.putIfAbsent("adminState", "Enabled");
        r.putIfAbsent("groups", new ArrayList<>());
        resources.add(r);
        return r;
    }

    Map<String, Object> process(long id) {
        for (Map<String, Object> p : processes) if (p.get("id").equals(String.valueOf(id))) return p;
        return null;
    }

    Map<String, Object> byRequestKey(String key) {
        for (Map<String, Object> p : processes) if (key != null && key.equals(p.get("requestKey"))) return p;
        return null;
    }

    Map<String, Object> view(Map<String, Object> p, String detail) {
        Map<String, Object> v = new LinkedHashMap<>(p);
        v.remove("requestKey");
        if (!"full".equals(detail)) v.remove("priority");
        v.remove("resourceId");
        v.remove("resource");
        if (!"full".equals(detail)) v.remove("variables");
        return v;
    }

    Map<String, Object> resourceView(Map<String, Object> r) {
        Map<String, Object> v = new LinkedHashMap<>(r);
        List<Object> gs = new ArrayList<>();
        for (Object name : list(r.get("groups"))) {
            for (Map<String, Object> g : groups) if (g.get("name").equals(name)) gs.add(groupView(g));
        }
        v.put("groups", gs);
        v.put("userCount", processes.stream().filter(p -> ACTIVE.contains(p.get("status")) && r.get("id").equals(p.get("resourceId"))).count());
        v.remove("systemId");
        return v;
    }

    Map<String, Object> groupView(Map<String, Object> g) {
        Map<String, Object> v = new LinkedHashMap<>(g);
        v.put("queueSize", tasks.stream().filter(t -> g.get("name").equals(t.get("group")) && t.get("user") == null).count());
        return v;
    }

    Collection<String> groupsOfUser(String user) {
        List<String> result = new ArrayList<>();
        for (Map<String, Object> r : resources) {
            if (r.get("name").equals(user)) for (Object g : list(r.get("groups"))) result.add((String) g);
        }
        return result;
    }

    static boolean hasVariable(Map<String, Object> template, String name) {
        for (Object v : list(template.get("variables"))) if (name.equals(((Map<?, ?>) v).get("name"))) return true;
        return false;
    }

    static Map<String, Object> page(List<Object> items, Map<String, String> q) {
        int start = q.get("start") == null ? 0 : Integer.parseInt(q.get("start"));
        int count = q.get("count") == null ? Integer.MAX_VALUE : Integer.parseInt(q.get("count"));
        int from = Math.min(start, items.size());
        int to = (int) Math.min((long) from + count, items.size());
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("total", items.size());
        page.put("items", new ArrayList<>(items.subList(from, to)));
        return page;
    }

    static boolean matches(String wanted, Object value) {
        return wanted == null || wanted.equals(value == null ? null : value.toString());
    }

    static Collection<String> split(String commaList) {
        List<String> result = new ArrayList<>();
        if (commaList != null) for (String s : commaList.split(",")) if (!s.isBlank()) result.add(s.trim());
        return result;
    }

    static List<?> list(Object o) {
        return o instanceof List ? (List<?>) o : List.of();
    }

    static long parseDate(String iso) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(iso).getTime();
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad date " + iso);
        }
    }

    // ---------------------------------------------------------------- plumbing

    static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + body + "</soapenv:Body></soapenv:Envelope>";
    }

    static Document parse(String text) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
    }

    static List<Element> children(Element parent) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && WPCL.equals(n.getNamespaceURI())) result.add((Element) n);
        }
        return result;
    }

    static String text(Element e) {
        return "true".equals(e.getAttribute("nil")) ? null : e.getTextContent();
    }

    static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                q.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The least JSON this stand-in needs: maps, lists, strings, numbers, booleans and null. */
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
