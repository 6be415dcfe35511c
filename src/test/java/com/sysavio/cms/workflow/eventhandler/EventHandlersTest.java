package com.sysavio.cms.workflow.eventhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ericsson.cms.neptune.cluster.service.ClusterService;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.hazelcast.config.Config;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.sun.net.httpserver.HttpServer;
import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.ProcessStatus;
import com.sysavio.workflow.core.WFSearchResult;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.event.IColleague;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.event.WorkflowProcessEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEventType;
import com.sysavio.workflow.driver.service.IProcessSearchService;
import com.sysavio.workflow.util.SearchCriteria;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * WF23 and WF24: the workflow event handlers, loaded by name and registered with the engine's
 * mediator as the engine does, on the events of its work orders. The engine's cluster (a
 * Hazelcast cluster of one) and process search are registered in the service registry; a local
 * HTTP server stands in for the title REST service that the handlers call.
 */
public class EventHandlersTest {

    static final BlockingQueue<String> retries = new LinkedBlockingQueue<String>();
    static final BlockingQueue<String> statuses = new LinkedBlockingQueue<String>();
    static final List<WFSearchResult> workOrders = new CopyOnWriteArrayList<WFSearchResult>();
    static HttpServer titles;
    static String productDir;
    static String baseUrl;
    static HazelcastInstance hazelcast;
    static final List<Service> services = new ArrayList<Service>();
    static final List<IColleague> handlers = new ArrayList<IColleague>();

    /** The engine's services: its cluster and its process search. */
    static class Cluster extends ClusterService implements Service {
        Cluster(HazelcastInstance instance) {
            super(instance);
        }

        public String getServiceName() {
            return IClusterService.class.getName();
        }

        public void start() {
        }

        public void stop() {
        }
    }

    static class ProcessSearch implements IProcessSearchService {
        public String getServiceName() {
            return IProcessSearchService.class.getName();
        }

        public void start() {
        }

        public void stop() {
        }

        public List<WFSearchResult> expressSearch(SearchCriteria criteria) {
            return new ArrayList<WFSearchResult>(workOrders);
        }
    }

    @BeforeClass
    public static void startEngine() throws Exception {
        File product = Files.createTempDirectory("product").toFile();
        new File(product, "conf/workflow").mkdirs();
        Files.write(new File(product, "conf/workflow/service.properties").toPath(), ("title_processing_status_update_interval=1\n"
                + "title_processing_status_update_delay=0\ntitle_processing_status_update_recover_enabled=false\n").getBytes());
        productDir = System.setProperty("com.sysavio.cms.product.dir", product.getPath());
        titles = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        titles.createContext("/cms/services/titles/", exchange -> {
            String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            (call.contains("/status/") ? statuses : retries).add(call);
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        titles.start();
        baseUrl = System.setProperty("neptune.http.baseUrl", "http://127.0.0.1:" + titles.getAddress().getPort());

        Config config = new Config();
        config.setProperty("hazelcast.phone.home.enabled", "false");
        config.getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
        config.getNetworkConfig().getInterfaces().setEnabled(true).addInterface("127.0.0.1");
        hazelcast = Hazelcast.newHazelcastInstance(config);
        services.add(new Cluster(hazelcast));
        services.add(new ProcessSearch());
        for (Service service : services) {
            ServiceRegistry.getDefault().register(service.getServiceName(), service);
        }
        for (String name : new String[] {
                "com.sysavio.cms.workflow.eventhandler.distributionretryhandler.DistributionRetryHandler",
                "com.sysavio.cms.workflow.eventhandler.titleprocesshandler.AggregatedTitleProcessHandler" }) {
            IColleague handler = (IColleague) Class.forName(name).getDeclaredConstructor().newInstance();
            DefaultMediator.getInstance().register(handler);
            handlers.add(handler);
        }
    }

    @AfterClass
    public static void stopEngine() {
        for (IColleague handler : handlers) {
            DefaultMediator.getInstance().unregister(handler);
        }
        for (Service service : services) {
            ServiceRegistry.getDefault().unregister(service);
        }
        hazelcast.shutdown();
        titles.stop(0);
        restore("com.sysavio.cms.product.dir", productDir);
        restore("neptune.http.baseUrl", baseUrl);
    }

    static void restore(String property, String value) {
        if (value == null) {
            System.clearProperty(property);
        } else {
            System.setProperty(property, value);
        }
    }

    static WorkflowProcess process(String category, String titleId) {
        WorkflowTemplate template = new WorkflowTemplate("Template");
        template.addAnnotation("Category", "\"" + category + "\"");
        WorkflowProcess process = new WorkflowProcess(template);
        process.getContextInstance().setVariable("titleId", titleId);
        return process;
    }

    static void send(WorkflowProcessEventType type, String category, String titleId, ProcessStatus parentStatus) {
        WorkflowProcess process = process(category, titleId);
        CustomToken token = process.getRootToken();
        if (parentStatus != null) {
            token.setStatus(parentStatus);
            token = new CustomToken(token, "branch");
        }
        DefaultMediator.getInstance().send(new WorkflowProcessEvent(EventHandlersTest.class, type, process, token));
    }

    static WFSearchResult workOrder(ProcessStatus status) {
        CustomToken token = process("ContentProcessing", "2002").getRootToken();
        token.setStatus(status);
        return new WFSearchResult(token);
    }

    @Test
    public void distributionRetryNotice() throws Exception {
        send(WorkflowProcessEventType.FAILED, "Distribution", "1001", null);
        assertEquals("PUT /cms/services/titles/1001/workorderid/0/eventtype/FAILED", retries.poll(10, TimeUnit.SECONDS));
        send(WorkflowProcessEventType.CANCELLED, "Distribution", "1002", ProcessStatus.RUNNING);
        assertEquals("PUT /cms/services/titles/1002/workorderid/0/eventtype/CANCELLED", retries.poll(10, TimeUnit.SECONDS));

        send(WorkflowProcessEventType.STARTED, "Distribution", "1003", null);
        send(WorkflowProcessEventType.FAILED, "ContentProcessing", "1004", null);
        send(WorkflowProcessEventType.FAILED, "Distribution", "", null);
        send(WorkflowProcessEventType.FAILED, "Distribution", "1005", ProcessStatus.BRANCHED);
        assertNull(retries.poll(2, TimeUnit.SECONDS));
    }

    /** The next status update of the title (updates of titles of other tests are passed over). */
    static String status(String titleId, int seconds) throws InterruptedException {
        for (String call; (call = statuses.poll(seconds, TimeUnit.SECONDS)) != null;) {
            if (call.contains("/titles/" + titleId + "/")) {
                return call;
            }
        }
        return null;
    }

    @Test
    public void aggregatedTitleProcessingStatus() throws Exception {
        send(WorkflowProcessEventType.STARTED, "ContentProcessing", "2001", null);
        assertEquals("PUT /cms/services/titles/2001/status/1", status("2001", 20));

        workOrders.add(workOrder(ProcessStatus.COMPLETED));
        workOrders.add(workOrder(ProcessStatus.ERROR));
        send(WorkflowProcessEventType.FAILED, "ContentProcessing", "2002", null);
        assertEquals("PUT /cms/services/titles/2002/status/3", status("2002", 20));
        workOrders.remove(1);
        send(WorkflowProcessEventType.STOPPED, "ContentProcessing", "2002", null);
        assertEquals("PUT /cms/services/titles/2002/status/2", status("2002", 20));
        workOrders.add(workOrder(ProcessStatus.RUNNING));
        send(WorkflowProcessEventType.CANCELLED, "ContentProcessing", "2002", null);
        assertEquals("PUT /cms/services/titles/2002/status/1", status("2002", 20));

        send(WorkflowProcessEventType.STARTED, "Distribution", "2003", null);
        assertNull(status("2003", 3));
    }
}
