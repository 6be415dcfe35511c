package com.sysavio.cms.ui.workflow;

import static org.junit.Assert.assertTrue;

import com.sysavio.neptune.server.dispatcher.RpcCall;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowPayload;
import com.sysavio.workflow.message.util.WPCLConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * WF1, WF2, WF4-WF8, WF11: the workflow dashboard's RPC services (service/watchpoint/...) of the
 * started server, served from the workflow engine stand-in (app:7070). A work order whose user task
 * is queued for the administrator's resource group is started first through the stand-in's SOAP
 * adaptor, with the library's own WPCL marshalling; a cluster node is added to the stand-in.
 */
public class WorkflowPortletsIT {

    static final String ENGINE = System.getProperty("workflow.engine.url", "http://127.0.0.1:7070/workflow");
    static final String CLIENT = "com.sysavio.cms.ui.workflow.client.";
    static final String TITLE_ID = String.valueOf(System.currentTimeMillis() % 1000000000L);

    @BeforeClass
    public static void startWorkOrders() throws Exception {
        assertTrue(create("QC Review").contains("type=\"ack\""));
        post(ENGINE + "/resources", "{\"name\":\"database-wf-it\",\"systemId\":\"CR\",\"resourceType\":\"Cluster Node\"}");
    }

    static String create(String template) throws Exception {
        WorkflowMessage message = new WorkflowMessage(new MessageUIDImpl("wf-it-" + System.nanoTime()),
                new MessageKeyImpl(System.nanoTime()));
        WPCLCommand command = new WPCLCommand("create");
        command.addParameter("_template", template);
        message.setCommand(command);
        WorkflowPayload payload = new WorkflowPayload();
        payload.putValue("titleId", TITLE_ID);
        message.setPayload(payload);
        String xml = new WPCLConverter().convert(message).getPayload().getContent().replaceFirst("^<\\?xml[^>]*\\?>", "");
        return post(ENGINE + "/services/AdaptorService", "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soapenv:Body>" + xml + "</soapenv:Body></soapenv:Envelope>");
    }

    static String post(String url, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static RpcCall call(String service, String type, String method) throws IOException {
        return RpcCall.admin("service/watchpoint/" + service, CLIENT + type, method);
    }

    static void assertOk(RpcCall call, String... contained) {
        assertTrue(call.toString(), call.ok());
        for (String text : contained) {
            assertTrue(text + " in " + call, call.body.contains(text));
        }
    }

    /**
     * WF1: the administrator's tasks (those of partners the administrator belongs to, none in a
     * database without partners) and the portlet's table.
     */
    @Test
    public void userTasks() throws IOException {
        assertOk(call("IListUserTasks", "IListUserTasks", "getUserTasks"), CLIENT + "UserTaskList");
        assertOk(call("IListUserTasks", "IListUserTasks", "getUserTasksListTableConfiguration"),
                "getWorkOrderTemplate", "titleBrief");
    }

    /** WF2: work-order counts by state (all 0 for a user of no partner). */
    @Test
    public void workOrderStatus() throws IOException {
        assertOk(call("IWOStatus", "IWOStatus", "getStatus"), CLIENT + "WOState", "java.lang.Integer");
    }

    /** WF4: every resource of the engine, with its state. */
    @Test
    public void resources() throws IOException {
        assertOk(call("IListResources", "IListResources", "getResources"), "node1", "admin", "Resource$State");
    }

    /** WF5: resource-group queues; WF8: the administrator's groups with queued tasks. */
    @Test
    public void queues() throws IOException {
        assertOk(call("IListResourceGroupQueues", "IListResourceGroupQueues", "getResourceGroupQueues"),
                "Operators", "Transcoders");
        assertOk(call("IQueuedUserTasksPortletService", "IQueuedUserTasksPortletService", "getData"),
                CLIENT + "model.QueuedUserTasksGroupData", "Operators");
    }

    /** WF6: cluster nodes counted by kind (the stand-in's "database-wf-it" node). */
    @Test
    public void clusterNodeStatus() throws IOException {
        assertOk(call("IListClusterNodeStatus", "clusterstatus.IListClusterNodeStatus", "getData"), "Database",
                "Elasticsearch", "Application");
    }

    /** WF7: geo-redundancy records: none while geo-redundancy is off (no geoEnabled file). */
    @Test
    public void geoRedundancyOff() throws IOException {
        RpcCall call = call("IListGeoStatus", "geo.IListGeoRedundancy", "getData");
        assertOk(call);
        assertTrue(call.toString(), !call.body.contains("GeoRedundancyPortletRecord"));
    }

    /** WF11: the dashboard settings and the geo flag reach the console's info map. */
    @Test
    public void infoMap() throws IOException {
        assertOk(RpcCall.admin("service/neptune/application",
                "com.sysavio.neptune.ui.framework.client.rpc.IApplicationService", "getApplicationInfo"),
                "\"workflow.portlets.refreshTime\",\"60000\"", "\"workflow.userTasks.upperLimit\"", "\"geo\"");
    }
}
