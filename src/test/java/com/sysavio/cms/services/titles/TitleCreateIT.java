package com.sysavio.cms.services.titles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.sysavio.cms.services.ContentRest;

/**
 * CS1: title create through the content services REST (POST v1/content/titles) starts with the
 * licence check; the licence manager refuses (no licence), so the create is answered 403 before
 * the body is read, also for the administrator who holds AssetManagement_Create.
 */
public class TitleCreateIT {

    @Test
    public void theRefusedLicenceStopsTitleCreate() throws Exception {
        ContentRest create = ContentRest.call("POST", "/v1/content/titles", "admin", "admin", "application/xml",
                "<cmsTitle><metadata><ECMFSpec/></metadata></cmsTitle>");
        assertEquals(create.toString(), 403, create.status);
        assertTrue(create.body, create.body.startsWith("No valid licence to create master titles"));
    }
}
