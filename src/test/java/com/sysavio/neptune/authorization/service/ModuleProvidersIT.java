package com.sysavio.neptune.authorization.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ericsson.neptune.rest.RestCall;

/**
 * NP9: the modules and permissions that the IModuleProviders of META-INF/services contribute at
 * the start (ModuleManager), as REST GET /roles/getModules and the administrator's permissions
 * show them. Providers that ask the licence manager (ContractMgrLicense, CategoryManagerLicense,
 * the planning licence of ContentTrafficking) are refused and contribute nothing.
 */
public class ModuleProvidersIT {

    @Test
    public void licenceFreeProvidersContributeAndRefusedOnesDoNot() throws Exception {
        RestCall modules = RestCall.admin("GET", "/roles/getModules", null);
        assertEquals(modules.toString(), 200, modules.status);
        assertTrue(modules.body, modules.body.contains(
                "\"providerClassName\":\"com.sysavio.marvin.authorization.RulesModuleProvider\""));
        assertTrue(modules.body, modules.body.contains("\"name\":\"Tools\""));
        assertFalse(modules.body, modules.body.contains("\"name\":\"ContractManager\""));
        assertFalse(modules.body, modules.body.contains("\"name\":\"CategoryManager\""));
        assertFalse(modules.body, modules.body.contains("ContentTraffickingModuleProvider"));

        RestCall self = RestCall.admin("GET", "/users/self", null);
        assertEquals(self.toString(), 200, self.status);
        assertTrue(self.body, self.body.contains("RulesManagement_View"));
        assertFalse(self.body, self.body.contains("ContractManager_"));
    }
}
