package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of custom fields of an asset type; groupId is the group's uuid.
 */
public class CustomFieldGroup {

    public String groupId;
    public String displayName;
    public List<CustomField> fields = new ArrayList<CustomField>();

    public CustomFieldGroup(String groupId, String displayName) {
        this.groupId = groupId;
        this.displayName = displayName;
    }
}
