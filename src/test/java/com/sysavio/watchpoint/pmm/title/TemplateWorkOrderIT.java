package com.sysavio.watchpoint.pmm.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.neptune.rest.RestCall;
import com.sysavio.cms.portal.content.client.rpc.title.ITitleTemplateService;
import com.sysavio.cms.services.ContentRest;
import com.sysavio.neptune.server.dispatcher.ObjectRpcCall;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CS24: a work order started from a template for a title (the console's
 * service/content/titleTemplateProvider): the role-checked EJB WorkOrderRequestSender
 * (WorkOrderManagement_Create) sends the CM0104 create message through SoapRouter to the workflow
 * engine stand-in (app:7070), which starts the template's process for the title, and records the
 * "WORK ORDER SCHEDULED" progress under the signed-in user. CS23: the EJB's role check takes the
 * signed-in user's permissions (LocalSignInFilter runs the request as the user in the security
 * domain): a user whose only permission is WorkOrderManagement_Create passes it; a user without
 * it is refused. PC9: Run template offers the templates of the category ContentProcessing.
 */
public class TemplateWorkOrderIT {

    private static final String TEMPLATE = "CS24 Template";

    @BeforeClass
    public static void startTheMetadataStore() throws Exception {
        WorkOrderSoapIT.startTheMetadataStore();
        if (!WorkOrderSoapIT.http("GET", WorkOrderSoapIT.ENGINE + "/templates", null).contains("\"" + TEMPLATE + "\"")) {
            WorkOrderSoapIT.http("POST", WorkOrderSoapIT.ENGINE + "/templates", "{\"name\":\"" + TEMPLATE + "\"}");
        }
    }

    private static ObjectRpcCall send(String user, long titleId) throws Exception {
        return ObjectRpcCall.as(user, "pw-1", "service/content/titleTemplateProvider", ITitleTemplateService.class.getName(),
                "sendWorkOrderCreateMessage", List.class, Arrays.asList(Long.valueOf(titleId)), String.class, TEMPLATE);
    }

    @Test
    public void aTemplateWorkOrderReachesTheEngineAndIsRecorded() throws Exception {
        long titleId = WorkOrderSoapIT.title();
        ObjectRpcCall call = ObjectRpcCall.admin("service/content/titleTemplateProvider", ITitleTemplateService.class,
                "sendWorkOrderCreateMessage", List.class, Arrays.asList(Long.valueOf(titleId)), String.class, TEMPLATE);
        WorkOrderSoapIT.assertStarted(call, TEMPLATE, titleId);
        ContentRest history = ContentRest.admin("GET", "/v1/events/" + titleId + "/activities", null);
        assertTrue(history.body, history.body.contains("\"action\":\"" + TEMPLATE + " - WORK ORDER SCHEDULED\"")
                && history.body.contains("\"user\":\"admin\""));
    }

    /** PC9 (Run template): the engine's templates of the category ContentProcessing that run on titles. */
    @Test
    public void runTemplateOffersTheContentProcessingTemplates() throws Exception {
        String name = "PC9 Template " + System.nanoTime();
        WorkOrderSoapIT.http("POST", WorkOrderSoapIT.ENGINE + "/templates", "{\"name\":\"" + name
                + "\",\"category\":\"ContentProcessing\",\"variables\":[{\"name\":\"titleId\"}]}");
        ObjectRpcCall templates = ObjectRpcCall.admin("service/content/titleTemplateProvider", ITitleTemplateService.class,
                "getTemplates");
        assertTrue(templates.toString(), templates.ok() && templates.body.contains("\"" + name + "\"")
                && !templates.body.contains("\"QC Review\""));
    }

    @Test
    public void theEjbTakesTheUsersPermissions() throws Exception {
        String role = "cs23-" + System.nanoTime();
        String creator = role + "-creator";
        String viewer = role + "-viewer";
        assertEquals(200, RestCall.admin("POST", "/roles", "{\"name\":\"" + role
                + "\",\"description\":\"CS23\",\"permissions\":[\"WorkOrderManagement_Create\"]}").status);
        assertEquals(200, RestCall.admin("POST", "/users", "{\"userName\":\"" + creator
                + "\",\"password\":\"pw-1\",\"firstName\":\"Wo\",\"active\":true,\"roleSets\":[\"" + role + "\"]}").status);
        assertEquals(200, RestCall.admin("POST", "/users", "{\"userName\":\"" + viewer
                + "\",\"password\":\"pw-1\",\"firstName\":\"No\",\"active\":true,\"roleSets\":[\"Services\"]}").status);
        try {
            long titleId = WorkOrderSoapIT.title();
            WorkOrderSoapIT.assertStarted(send(creator, titleId), TEMPLATE, titleId);
            ObjectRpcCall refused = send(viewer, WorkOrderSoapIT.title());
            assertTrue(refused.toString(), refused.body.startsWith("//EX") && refused.body.contains("InsufficientRolesException"));
        } finally {
            RestCall.admin("DELETE", "/users/" + creator, null);
            RestCall.admin("DELETE", "/users/" + viewer, null);
            RestCall.admin("DELETE", "/roles/" + role, null);
        }
    }
}
