package com.sysavio.cms.contentmgmt.authorization;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ericsson.neptune.rest.RestCall;

/**
 * CS29: the permission modules of content management (ContentManagementModuleProvider:
 * AssetManagement, ContentClassManagement, LookupKeyManagement, MetadataConfiguration,
 * CustomFieldsAdministration) and of title lists (TitleListManagementModuleProvider:
 * AssetListManagement) are declared at the start, so the administrator, who holds every declared
 * permission, holds theirs.
 */
public class ContentModulesIT {

    @Test
    public void contentPermissionsAreDeclared() throws Exception {
        String self = RestCall.admin("GET", "/users/self", null).body;
        for (String permission : new String[] { "AssetManagement_Delete", "ContentClassManagement_Create",
                "LookupKeyManagement_Modify", "MetadataConfiguration_View", "CustomFieldsAdministration_Administer",
                "AssetListManagement_Modify" }) {
            assertTrue(permission + " in " + self, self.contains("\"" + permission + "\""));
        }
    }
}
