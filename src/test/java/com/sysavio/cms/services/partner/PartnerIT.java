package com.sysavio.cms.services.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.codehaus.jettison.json.JSONObject;
import org.junit.Test;

import com.sysavio.cms.services.ContentRest;

/**
 * CS11: partners through the content services REST: the partner list (v1/content/partners) and
 * the tenant access of the signed-in user (tenants/access), which the administrator, a user of
 * no tenant partner, is not given.
 */
public class PartnerIT {

    @Test
    public void partnerListAndTenantAccess() throws Exception {
        ContentRest list = ContentRest.admin("GET", "/v1/content/partners", null);
        assertEquals(list.toString(), 200, list.status);
        assertTrue(list.body, new JSONObject(list.body).has("resourceList"));

        ContentRest access = ContentRest.admin("GET", "/tenants/access", null);
        assertEquals(access.toString(), 200, access.status);
        assertEquals(false, new JSONObject(access.body).getBoolean("tenantAccessAllowed"));
    }
}
