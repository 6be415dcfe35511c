package com.ericsson.neptune.configuration.settings.client;

import java.util.ArrayList;
import java.util.List;

/**
 * The setting group com.sysavio.workflow.templateaccesscontrol read as JSON:
 * {"accessmapping": {"groups": [{"templates": "A,B", "permissions": "Module_Perm,..."}]}}.
 * A template listed in a group may be used only by users holding that group's permissions.
 */
public class TemplateAccessControl {

    private AccessMapping accessmapping = new AccessMapping();

    public AccessMapping getAccessmapping() {
        return accessmapping;
    }

    public void setAccessmapping(AccessMapping accessmapping) {
        this.accessmapping = accessmapping;
    }

    public static class AccessMapping {

        private List<AccessMappingGroup> groups = new ArrayList<AccessMappingGroup>();

        public List<AccessMappingGroup> getGroups() {
            return groups;
        }

        public void setGroups(List<AccessMappingGroup> groups) {
            this.groups = groups;
        }
    }

    public static class AccessMappingGroup {

        private String templates;
        private String permissions;

        /**
         * @return the template names, comma separated
         */
        public String getTemplates() {
            return templates;
        }

        public void setTemplates(String templates) {
            this.templates = templates;
        }

        /**
         * @return the permissions, MODULENAME_PERMISSIONNAME, comma separated
         */
        public String getPermissions() {
            return permissions;
        }

        public void setPermissions(String permissions) {
            this.permissions = permissions;
        }
    }
}
