package com.sysavio.watchpoint.pmm.web.formbeans.contentClasses;

import java.util.ArrayList;
import java.util.List;

/**
 * Form of the page that edits a partner's content classes: the associated ones, the default one
 * among them and the others that may be associated.
 */
public class ContentClassAssociationListForm extends ContentClassesListForm {

    private static final long serialVersionUID = 1L;

    private long defaultContentClassId;
    private List<UIContentClass> unassociatedContentClasses = new ArrayList<UIContentClass>();

    public long getDefaultContentClassId() {
        return defaultContentClassId;
    }

    public void setDefaultContentClassId(long defaultContentClassId) {
        this.defaultContentClassId = defaultContentClassId;
    }

    public List<UIContentClass> getUnassociatedContentClasses() {
        return unassociatedContentClasses;
    }

    public void addUnassociatedContentClass(UIContentClass contentClass) {
        unassociatedContentClasses.add(contentClass);
    }
}
