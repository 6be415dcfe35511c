package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.List;

/**
 * The custom field groups of one asset type.
 */
public class CustomFields {

    private final List<CustomFieldGroup> groups;

    public CustomFields(List<CustomFieldGroup> groups) {
        this.groups = groups != null ? groups : new ArrayList<CustomFieldGroup>();
    }

    public List<CustomFieldGroup> getGroups() {
        return groups;
    }

    /**
     * @return the id of the first group holding a field of that name, null when none does.
     */
    public String getGroupIdByFieldName(String fieldName) {
        for (CustomFieldGroup group : groups) {
            for (CustomField field : group.fields) {
                if (field.name != null && field.name.equals(fieldName)) {
                    return group.groupId;
                }
            }
        }
        return null;
    }
}
