package com.sysavio.watchpoint.pmm.web.formbeans.contentClasses;

import com.sysavio.workflow.web.formbeans.BaseForm;

/**
 * The posted content class association of a partner: the ids of every class it is to have.
 */
public class ContentClassAssociationUpdateForm extends BaseForm {

    private static final long serialVersionUID = 1L;

    private long contextId;
    private long[] associatedList;

    public long getContextId() {
        return contextId;
    }

    public void setContextId(long contextId) {
        this.contextId = contextId;
    }

    public long[] getAssociatedList() {
        return associatedList;
    }

    public void setAssociatedList(long[] associatedList) {
        this.associatedList = associatedList;
    }
}
