/*
 * Calls the settings resource directly, without a server. The request is a dynamic proxy that
 * answers only getMethod and the principal attribute, and every other argument is null. Each case
 * fails the permission check, so only the returned status is checked.
 */
package com.ericsson.neptune.rest.services;

import static org.junit.Assert.assertEquals;

import com.ericsson.neptune.security.NeptunePrincipal;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * The settings service checks the principal's permissions before it reads or saves anything:
 * GET needs SettingsManagement_View, PUT needs SettingsManagement_Modify; a request whose
 * principal has no roles read is answered 500.
 */
public class ConfigurationSettingsResourceTest {

    private final ConfigurationSettingsResource resource = new ConfigurationSettingsResource();

    /**
     * With roles null the principal's roles are never set; with no role arguments they are set to
     * an empty set.
     */
    private static HttpServletRequest request(String method, String... roles) {
        NeptunePrincipal principal = new NeptunePrincipal("someone");
        if (roles != null) {
            principal.setRoles(new HashSet<String>(Arrays.asList(roles)));
        }
        // The handler returns the method for getMethod and the principal for getAttribute of
        // NeptunePrincipal.ATTRIBUTE_NAME; any other call gets null.
        return (HttpServletRequest) Proxy.newProxyInstance(ConfigurationSettingsResourceTest.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, m, args) -> {
                    if (m.getName().equals("getMethod")) {
                        return method;
                    }
                    if (m.getName().equals("getAttribute") && NeptunePrincipal.ATTRIBUTE_NAME.equals(args[0])) {
                        return principal;
                    }
                    return null;
                });
    }

    @Test
    public void readingNeedsTheViewPermission() {
        // Modify alone does not allow reading, and neither does an empty role set.
        assertEquals(403, resource.getAllSettingGroups(request("GET", "SettingsManagement_Modify"), null, null, null)
                .getStatus());
        assertEquals(403, resource.getSettingGroup("g", request("GET"), null, null, null).getStatus());
    }

    @Test
    public void savingNeedsTheModifyPermission() {
        // View alone does not allow saving, either one group or all groups.
        assertEquals(403, resource.updateSettingGroup(false, "g", request("PUT", "SettingsManagement_View"), null, null,
                "{}").getStatus());
        assertEquals(403, resource.updateSettingGroups(false, request("PUT", "SettingsManagement_View"), null, null,
                "{}").getStatus());
    }

    @Test
    public void aPrincipalWithoutRolesGets500() {
        // The cast passes a null array instead of an array holding one null, so setRoles is never
        // called.
        assertEquals(500, resource.getSettingGroup("g", request("GET", (String[]) null), null, null, null).getStatus());
    }
}
