/*
 * Holds one partner's identity (context id, partner id and name) together with the content classes
 * already associated with it. Subclasses reuse these fields and add their own lists.
 */
package com.sysavio.watchpoint.pmm.web.formbeans.contentClasses;

import com.sysavio.workflow.web.formbeans.BaseForm;

import java.util.ArrayList;
import java.util.List;

/**
 * Form of the content classes associated with a partner (given by context id).
 */
public class ContentClassesListForm extends BaseForm {

    private static final long serialVersionUID = 1L;

    private long contextId;
    private long partnerId;
    private String partnerName;
    /**
     * Starts as an empty list rather than null, so a page can iterate it before anything is added.
     */
    private List<UIContentClass> associatedContentClasses = new ArrayList<UIContentClass>();

    public long getContextId() {
        return contextId;
    }

    public void setContextId(long contextId) {
        this.contextId = contextId;
    }

    public long getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(long partnerId) {
        this.partnerId = partnerId;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    /**
     * Returns the live list, not a copy, so any change a caller makes shows in the form.
     */
    public List<UIContentClass> getAssociatedContentClasses() {
        return associatedContentClasses;
    }

    /**
     * Appends in call order and keeps duplicates, so the page lists classes in the order they were
     * added.
     */
    public void addAssociatedContentClass(UIContentClass contentClass) {
        associatedContentClasses.add(contentClass);
    }
}
