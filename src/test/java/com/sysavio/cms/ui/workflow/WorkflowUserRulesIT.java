package com.sysavio.cms.ui.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.neptune.rest.RestCall;

import org.junit.Test;

/**
 * WF12 (a user who is a workflow resource cannot be deleted), WF13 (the workflow rules on users'
 * and roles' task permissions) and WF14 (the workflow permission modules), through the Neptune
 * users and roles REST services of the started server and the workflow engine stand-in.
 */
public class WorkflowUserRulesIT {

    @Test
    public void workflowModulesAreDeclared() throws Exception {
        RestCall modules = RestCall.admin("GET", "/roles/getModules", null);
        assertEquals(modules.toString(), 200, modules.status);
        // Each module name is matched with its quotes, so a longer name that merely contains it
        // does not count as a match.
        for (String name : new String[] { "\"UserTasks\"", "\"WorkOrderManagement\"", "\"ResourceManagement\"", "\"PerformTask\"",
                "\"AssignTask\"" }) {
            assertTrue(name + " in " + modules.body, modules.body.contains(name));
        }
    }

    @Test
    public void rolesNeedPerformTaskToAssign() throws Exception {
        // A role holding AssignTask without the permission to perform tasks must be refused with a
        // 500 whose body names 'Perform tasks'.
        RestCall created = RestCall.admin("POST", "/roles", "{\"name\":\"wf-it-assign-" + System.nanoTime()
                + "\",\"description\":\"x\",\"permissions\":[\"UserTasks_AssignTask\"]}");
        assertEquals(created.toString(), 500, created.status);
        assertTrue(created.body, created.body.contains("'Perform tasks'"));
    }

    @Test
    public void aWorkflowResourceKeepsItsTasksAndCannotBeDeleted() throws Exception {
        String name = "wf-it-op-" + System.nanoTime();
        String role = "wf-it-view-" + System.nanoTime();
        assertEquals(200, RestCall.admin("POST", "/users", "{\"userName\":\"" + name
                + "\",\"password\":\"pw-1\",\"firstName\":\"F\",\"active\":true,\"roleSets\":[\"Administrator\"]}").status);
        assertEquals(200, RestCall.admin("POST", "/roles", "{\"name\":\"" + role
                + "\",\"description\":\"x\",\"permissions\":[\"SettingsManagement_View\"]}").status);
        try {
            // From here on the user is a Human resource in group Operators of the engine, which
            // the refusals below rely on.
            WorkflowPortletsIT.post(WorkflowPortletsIT.ENGINE + "/resources", "{\"name\":\"" + name
                    + "\",\"systemId\":\"04\",\"resourceType\":\"Human\",\"groups\":[\"Operators\"]}");

            // Moving the resource to a role that has only SettingsManagement_View must be refused
            // for lacking 'Perform tasks'; this PUT sends no password.
            RestCall updated = RestCall.admin("PUT", "/users/" + name, "{\"userName\":\"" + name
                    + "\",\"firstName\":\"F\",\"active\":true,\"roleSets\":[\"" + role + "\"]}");
            assertEquals(updated.toString(), 500, updated.status);
            assertTrue(updated.body, updated.body.contains("'Perform tasks'"));

            // Deletion must fail with "existing resource", and the following GET returning 200
            // confirms the user is still there.
            RestCall deleted = RestCall.admin("DELETE", "/users/" + name, null);
            assertEquals(deleted.toString(), 500, deleted.status);
            assertTrue(deleted.body, deleted.body.contains("existing resource"));
            assertEquals(200, RestCall.admin("GET", "/users/" + name, null).status);
        } finally {
            // Only the role is removed here; the test never deletes the user.
            RestCall.admin("DELETE", "/roles/" + role, null);
        }
    }
}
