package com.sysavio.watchpoint.pmm.title.conf;

import java.util.List;

/**
 * The metadata of an asset type in two parts: the fields its specification defines (coreFields),
 * and the custom field groups defined for it (customFields).
 */
public class TitleConfMetadata {

    public final List<Variable> coreFields;
    public final CustomFields customFields;

    public TitleConfMetadata(List<Variable> coreFields, CustomFields customFields) {
        this.coreFields = coreFields;
        this.customFields = customFields;
    }
}
