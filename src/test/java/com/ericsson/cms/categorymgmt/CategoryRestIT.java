package com.ericsson.cms.categorymgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assume.assumeTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

import com.ericsson.neptune.rest.RestCall;

/**
 * CT1: categories through the content-services REST (CategoryService, v1/content/categories, on
 * the CategoryManager EJB). CategoryManagerModuleProvider offers the module CategoryManager only
 * when the licence allows "CategoryManagerLicense"; the licence manager refuses, so the
 * administrator holds no CategoryManager_* permission and CategoryService's permission check
 * answers 403 before it reaches the EJB.
 */
public class CategoryRestIT {

    /** The content-services application sits at the root of the WAR. */
    static final String CATEGORIES = RestCall.BASE.replaceFirst("/services$", "") + "/content/services/v1/content/categories";

    @Test
    public void theRefusedLicenceKeepsCategoriesFromTheAdministrator() throws Exception {
        RestCall self = RestCall.admin("GET", "/users/self", null);
        assertEquals(self.toString(), 200, self.status);
        assertFalse(self.body, self.body.contains("CategoryManager_"));

        HttpURLConnection connection = (HttpURLConnection) new URL(CATEGORIES).openConnection();
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)));
        int status = connection.getResponseCode();
        assumeTrue("CategoryService is deployed", status != 404);
        assertEquals(403, status);
    }
}
