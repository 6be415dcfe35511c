// Stand-in for the part of the workflow engine (not rebuilt) that hosts its plug-ins and event
// handlers. The engine ran inside the application server beside the CMS and called them there,
// where the CMS's local beans (cms/*/local through InjectionUtil), HibernateContext and the
// ServiceRegistry resolve. scripts/start.sh compiles this servlet into workflow-engine-host.war and
// deploys it beside cms.war, whose classes it sees (WEB-INF/jboss-deployment-structure.xml); the
// engine stand-in (stubs/workflow-engine/WorkflowEngine.java) posts each call here, naming the
// plug-in's class as its configuration does (stubs/workflow-engine/plugins.properties), and this
// servlet loads that class and calls it as the engine would, on the engine's work orders (read
// back from the engine's REST interface), then answers in JSON.

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.ClusterService;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.http.ThreadLocalRequestStore;
import com.ericsson.neptune.security.NeptunePrincipal;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysavio.workflow.auth.IUserProvider;
import com.sysavio.workflow.auth.User;
import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.ProcessStatus;
import com.sysavio.workflow.core.TaskVariable;
import com.sysavio.workflow.core.WFSearchResult;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.event.IColleague;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.settings.ISettingsProvider;
import com.sysavio.workflow.driver.event.WorkflowProcessEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEventType;
import com.sysavio.workflow.driver.search.ListParameter;
import com.sysavio.workflow.driver.search.RangeParameter;
import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.driver.service.IPersistenceService;
import com.sysavio.workflow.driver.service.IProcessSearchService;
import com.sysavio.workflow.driver.task.ITaskAssignmentValidator;
import com.sysavio.workflow.driver.task.TaskAssignmentValidationException;
import com.sysavio.workflow.driver.template.ExtendedJpdlXmlReader;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.command.ICommand;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroupQueueItem;
import com.sysavio.workflow.resourcemanager.entities.ResourceState;
import com.sysavio.workflow.resourcemanager.entities.ResourceType;
import com.sysavio.workflow.resourcemanager.mgmt.allocation.IKeyBasedAllocationStrategy;
import com.sysavio.workflow.util.ISearchFilterProvider;
import com.sysavio.workflow.util.SearchCriteria;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jbpm.graph.def.ProcessDefinition;
import org.xml.sax.InputSource;

/**
 * Answers each POST in JSON. doPost reads the call, records the engine address and, when a user is
 * named, a principal, then exposes the request through the thread-local store while call
 * dispatches on the path without its leading slash. Plug-ins are built once per class name and
 * cached; the command and template points build a fresh instance from the named class instead.
 * Services are registered in the shared registry on first need, and work orders are read from the
 * engine's REST interface and rebuilt as root tokens. A validation refusal answers 409 with its
 * message; any other failure is logged and answers 500.
 */
@WebServlet("/*")
public class EngineHost extends HttpServlet {

    private static final long serialVersionUID = 1L;
    static final ObjectMapper JSON = new ObjectMapper();
    /** The plug-ins and colleagues, made once by class name. */
    static final Map<String, Object> plugins = new ConcurrentHashMap<>();
    /** The engine's REST address, as its calls give it. */
    static volatile String engine;

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        @SuppressWarnings("unchecked")
        Map<String, Object> call = JSON.readValue(req.getInputStream(), Map.class);
        engine = (String) call.get("engine");
        if (call.get("user") != null) {
            req.setAttribute(NeptunePrincipal.ATTRIBUTE_NAME, new NeptunePrincipal((String) call.get("user")));
        }
        ThreadLocalRequestStore.getInstance().getStore().set(req);
        Object answer;
        try {
            answer = call(req.getPathInfo().substring(1), call);
            resp.setStatus(200);
        } catch (TaskAssignmentValidationException e) {
            answer = Map.of("error", String.valueOf(e.getMessage()));
            resp.setStatus(409);
        } catch (Exception e) {
            log("Plug-in call " + req.getPathInfo() + " failed", e);
            answer = Map.of("error", String.valueOf(e));
            resp.setStatus(500);
        } finally {
            ThreadLocalRequestStore.getInstance().getStore().remove();
        }
        resp.setContentType("application/json");
        JSON.writeValue(resp.getOutputStream(), answer);
    }

    @SuppressWarnings("unchecked")
    Object call(String point, Map<String, Object> call) throws Exception {
        Object plugin = List.of("command", "event", "template").contains(point) ? null : plugin((String) call.get("class"));
        switch (point) {
            case "command": {
                // a start message's command, wrapped in the configured composite command
                WorkflowMessage message = Unmarshaller.unmarshal(DocumentBuilderFactory.newDefaultNSInstance()
                        .newDocumentBuilder().parse(new InputSource(new StringReader((String) call.get("message")))));
                ICommand command = new ICommand() {
                    public WorkflowMessage getMessage() {
                        return message;
                    }

                    public WorkflowMessage execute() {
                        return message;
                    }
                };
                ICommand wrapped = (ICommand) Class.forName((String) call.get("class")).getConstructor(ICommand.class)
                        .newInstance(command);
                StringWriter out = new StringWriter();
                TransformerFactory.newInstance().newTransformer().transform(
                        new DOMSource(Marshaller.newMarshaller().marshal(wrapped.execute())), new StreamResult(out));
                return Map.of("message", out.toString());
            }
            case "template": {
                // a template's JPDL, read by the configured reader (one per template): its start variables
                ProcessDefinition template = ((ExtendedJpdlXmlReader) Class.forName((String) call.get("class"))
                        .getDeclaredConstructor().newInstance()).readProcessDefinition(new InputSource(new StringReader((String) call.get("jpdl"))));
                List<Object> variables = new ArrayList<>();
                for (TaskVariable v : (List<TaskVariable>) template.getTaskMgmtDefinition().getStartTask().getTaskController().getVariableAccesses()) {
                    variables.add(Map.of("name", v.getVariableName(), "displayname", String.valueOf(v.getMappedName()), "required", v.isRequired()));
                }
                return Map.of("name", template.getName(), "variables", variables);
            }
            case "allocate": {
                // the group's current queue item, allocated by the group's strategy
                register();
                ResourceGroup group = new ResourceGroup((String) call.get("group"),
                        new ResourceType((String) call.get("resourceType"), (String) call.get("systemId")));
                for (Map<String, Object> r : (List<Map<String, Object>>) call.get("resources")) {
                    Resource resource = new Resource(Long.parseLong((String) r.get("id")), (String) r.get("name"), (String) r.get("name"));
                    resource.setState(ResourceState.valueOf(((String) r.get("state")).toUpperCase()));
                    group.getResources().add(resource);
                }
                group.getQueue().add(new ResourceGroupQueueItem(Long.parseLong((String) call.get("tokenId"))));
                Resource allocated = ((IKeyBasedAllocationStrategy) plugin).allocateResource(group, null);
                return Map.of("resource", allocated == null ? "" : allocated.getName());
            }
            case "validate": {
                // a task's assignee and assigner, on the work orders of the task
                List<CustomToken> tokens = new ArrayList<>();
                for (Object id : (List<Object>) call.get("processes")) {
                    tokens.add(token(Long.parseLong(id.toString())));
                }
                ITaskAssignmentValidator validator = (ITaskAssignmentValidator) plugin;
                validator.validateTaskAssignee((String) call.get("assignee"), tokens);
                validator.validateTaskAssigner((String) call.get("assigner"), tokens);
                return Map.of("valid", true);
            }
            case "filter": {
                // the search filters of the signed-in user
                List<Object> filters = new ArrayList<>();
                for (SearchParameterBase p : ((ISearchFilterProvider) plugin).getFilters()) {
                    Map<String, Object> f = new LinkedHashMap<>();
                    f.put("name", p.getFieldName());
                    f.put("values", p instanceof ListParameter ? ((ListParameter) p).getValues()
                            : List.of(String.valueOf(((ValueParameter) p).getValue())));
                    filters.add(f);
                }
                return filters;
            }
            case "users": {
                List<Object> users = new ArrayList<>();
                for (User u : ((IUserProvider) plugin).getUsersWithUserTaskPermissions()) {
                    users.add(Map.of("userName", u.getUserName(), "email", String.valueOf(u.getEmail())));
                }
                return users;
            }
            case "settings": {
                ISettingsProvider settings = (ISettingsProvider) plugin;
                if (call.get("settings") != null) {
                    settings.saveSettings((String) call.get("path"), (Map<String, String>) call.get("settings"));
                }
                return settings.getProperties((String) call.get("path"));
            }
            case "event": {
                // a work order's event, sent to the engine's colleagues through its mediator
                for (Map.Entry<String, Object> e : ((Map<String, Object>) call.get("settings")).entrySet()) {
                    System.setProperty(e.getKey(), String.valueOf(e.getValue()));
                }
                register();
                for (Object name : (List<Object>) call.get("colleagues")) {
                    DefaultMediator.getInstance().register((IColleague) plugin((String) name));
                }
                Map<String, Object> p = (Map<String, Object>) call.get("process");
                CustomToken token = token(p);
                DefaultMediator.getInstance().send(new WorkflowProcessEvent(this, WorkflowProcessEventType.valueOf(
                        (String) call.get("type")), token.getProcessInstance(), token));
                return Map.of("sent", true);
            }
            default:
                throw new IllegalArgumentException("No plug-in point " + point);
        }
    }

    static Object plugin(String name) {
        return plugins.computeIfAbsent(name, n -> {
            try {
                return Class.forName(n).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot load the plug-in " + n, e);
            }
        });
    }

    /** The engine's services that the plug-ins and colleagues look up: its store, search and cluster. */
    static synchronized void register() {
        ServiceRegistry registry = ServiceRegistry.getDefault();
        if (registry.lookup(IPersistenceService.class) == null) {
            registry.register(IPersistenceService.class.getName(), new Store());
        }
        if (registry.lookup(IClusterService.class) == null) {
            registry.register(IClusterService.class.getName(),
                    new EngineCluster(Cluster.getService(Cluster.DEFAULT_CONFIG_PATH)));
        }
    }

    /** The engine's work orders, from its REST interface. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> processes(String query) throws IOException {
        try (InputStream in = new URL(engine + "/processes?detail=full" + query).openStream()) {
            return (List<Map<String, Object>>) JSON.readValue(in, Map.class).get("items");
        }
    }

    static CustomToken token(long id) {
        try {
            for (Map<String, Object> p : processes("")) {
                if (String.valueOf(id).equals(p.get("id"))) {
                    return token(p);
                }
            }
            return null;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read work order " + id, e);
        }
    }

    /** The root token of a work order, with its template's category and its variables. */
    @SuppressWarnings("unchecked")
    static CustomToken token(Map<String, Object> p) {
        WorkflowTemplate template = new WorkflowTemplate((String) p.get("template"));
        if (p.get("category") != null) {
            template.addAnnotation("Category", "\"" + p.get("category") + "\"");
        }
        WorkflowProcess process = new WorkflowProcess(template);
        process.setId(Long.parseLong((String) p.get("id")));
        if (p.get("variables") != null) {
            process.getContextInstance().addVariables((Map<String, Object>) p.get("variables"));
        }
        CustomToken token = process.getRootToken();
        String status = (String) p.get("status");
        token.setStatus(status.equals("ARCHIVED") ? ProcessStatus.COMPLETED : ProcessStatus.valueOf(status));
        return token;
    }

    static class Store implements IPersistenceService, IProcessSearchService {
        public String getServiceName() {
            return IPersistenceService.class.getName();
        }

        public void start() {
        }

        public void stop() {
        }

        public CustomToken getToken(long id) {
            return token(id);
        }

        /** The work orders of a title, or those that failed or ended since a day (the colleagues' searches). */
        public List<WFSearchResult> expressSearch(SearchCriteria criteria) {
            ValueParameter title = criteria.getParameter("titleId", ValueParameter.class);
            RangeParameter errorTime = criteria.getParameter("errorTime", RangeParameter.class);
            RangeParameter endTime = criteria.getParameter("endTime", RangeParameter.class);
            RangeParameter range = errorTime != null ? errorTime : endTime;
            List<WFSearchResult> found = new ArrayList<>();
            try {
                long from = range == null ? 0 : new SimpleDateFormat("yyyy-MM-dd").parse(range.getFrom()).getTime();
                for (Map<String, Object> p : processes(title == null ? ""
                        : "&titleId=" + URLEncoder.encode(String.valueOf(title.getValue()), StandardCharsets.UTF_8))) {
                    Object date = range == null ? null : p.get(range == errorTime ? "errorDate" : "endDate");
                    if (range == null || date != null && ((Number) date).longValue() >= from) {
                        found.add(new WFSearchResult(token(p)));
                    }
                }
            } catch (IOException | ParseException e) {
                throw new IllegalStateException("Cannot search the work orders", e);
            }
            return found;
        }
    }

    static class EngineCluster extends ClusterService implements com.sysavio.workflow.core.service.Service {
        EngineCluster(IClusterService cluster) {
            super(cluster.getInstance());
        }

        public String getServiceName() {
            return IClusterService.class.getName();
        }

        public void start() {
        }

        public void stop() {
        }
    }
}
