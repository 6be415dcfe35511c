/*
 * Pairs one title search row with the resource user working on that title. It exposes the title
 * id, the partner id and a display name, and builds an ActiveResource that adds these title
 * details to the process information. The row's fields are read by position, matching the column
 * order used when the rows were searched: field 0 is the partner id and field 1, when present, is
 * the display name.
 */
package com.sysavio.cms.ui.workflow.server.model;

import com.sysavio.cms.title.search.entities.TitleSearchResult;
import com.sysavio.cms.ui.workflow.client.model.ActiveResource;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.service.IProgressTrackingStrategy;
import com.sysavio.workflow.resourcemanager.entities.ResourceUser;

import java.util.List;

public class Title {

    private TitleSearchResult.SearchRow row;
    private ResourceUser resourceUser;
    private long id;
    private long partnerId;

    public Title(TitleSearchResult.SearchRow row, ResourceUser resourceUser) {
        this.row = row;
        this.resourceUser = resourceUser;
        this.id = row.getId();
        // Field 0 must hold the partner id as a string. A null or non-numeric value throws
        // NumberFormatException, so construction fails.
        this.partnerId = Long.parseLong((String) row.getFields().get(0));
    }

    public long getId() {
        return id;
    }

    public long getPartnerId() {
        return partnerId;
    }

    public String getDisplayName() {
        // A row that holds only the partner id field reports "Unknown".
        if (row.getFields().size() > 1) {
            return (String) row.getFields().get(1);
        }
        return "Unknown";
    }

    public ResourceUser getResourceUser() {
        return resourceUser;
    }

    /**
     * Returns true as soon as any partner has the same id; an empty list gives false.
     */
    public boolean matchPartner(List<com.sysavio.watchpoint.pmm.entities.Partner> partners) {
        for (Partner partner : partners) {
            if (partnerId == partner.getId()) {
                return true;
            }
        }
        return false;
    }

    public ActiveResource getActiveResource() {
        // The stored user must be an ExtendedResourceUser, since the resource and the token come
        // from it.
        ExtendedResourceUser r = (ExtendedResourceUser) ExtendedResourceUser.class.cast(resourceUser);
        String name = r.getResource().getName();
        CustomToken token = r.getToken();
        String template = token.getProcessInstance().getProcessDefinition().getFullName();
        long pid = token.getProcessInstance().getId();
        String node = token.getCurrentNode().getName();
        String percent = getPercentCompletion(token);
        String displayName = getDisplayName();
        return new ActiveResource(r.getResource().getId(), name, pid, template, node, percent, id, displayName);
    }

    private String getPercentCompletion(CustomToken token) {

        IProgressTrackingStrategy progressTracker = (IProgressTrackingStrategy) ServiceRegistry.getDefault().lookup(
                IProgressTrackingStrategy.class);

        String percent = progressTracker.calculatePercentComplete(token);

        // A null progress is reported as "0".
        if (percent == null) {
            return String.valueOf(0);
        }

        return percent;
    }

}
