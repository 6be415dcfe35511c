/*
 * populateScheduleForm looks up the partner service and the site-partner manager and builds two
 * lists on the form. Source partners are the SOURCE partners among those active for the current
 * user. Destinations are the DISTRIBUTION partners among all active partners, each mapped to the
 * site of its container context id. repopulateFormFields rebuilds both lists and then marks the
 * posted source and destination as selected by matching ids against them, so it relies on
 * populateScheduleForm having filled the lists first.
 */
package com.sysavio.watchpoint.pmm.web.schedule;

import com.ericsson.cms.sites.core.ISitePartnerManager;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Fills the choices of the schedule pages: the source partners the user may see and the
 * destination sites (the sites behind the active distribution partners).
 */
public final class ScheduleFormPopulator {

    /**
     * A private constructor with no instances; the class is used only through its static methods.
     */
    private ScheduleFormPopulator() {
    }

    public static void populateScheduleForm(ScheduleForm form) {
        IPartnerManagement partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);

        Collection<PartnerBean> sources = new ArrayList<PartnerBean>();
        // Sources are limited to partners active for the current user, while destinations below
        // come from all active partners whatever the user.
        for (Partner partner : partnerManager.getAllActivePartnersForCurrentUser()) {
            if (partner.getType() == PartnerType.SOURCE) {
                sources.add(new PartnerBean(partner.getId(), partner.getName()));
            }
        }
        form.setSources(sources);

        ISitePartnerManager sitePartnerManager = InjectionUtil.injectInstance("cms/SitePartnerManager/local",
                ISitePartnerManager.class);
        Collection<PartnerBean> destinations = new ArrayList<PartnerBean>();
        List<Partner> partners = partnerManager.getAllActivePartners();
        for (Partner partner : partners) {
            if (partner.getType() == PartnerType.DISTRIBUTION) {
                Long contextId = partner.getContainerContextId();
                Site site = sitePartnerManager.getSiteByContextId(contextId);
                // A distribution partner whose context id maps to no site is left out of the
                // destinations.
                if (site != null) {
                    destinations.add(new PartnerBean(Long.valueOf(site.getId().intValue()), site.getName(), contextId));
                }
            }
        }
        form.setDestinations(destinations);
    }

    /**
     * After a failed validation the page is shown again: its choices are filled again and the
     * source and destination chosen are selected.
     */
    public static void repopulateFormFields(ScheduleForm form) {
        populateScheduleForm(form);
        String sourcePartnerId = form.getSourcePartnerId();
        // A null or blank posted id skips the match. Trimming lets " 42 " match a source with id
        // 42.
        if (sourcePartnerId != null && sourcePartnerId.trim().length() > 0) {
            for (PartnerBean source : form.getSources()) {
                // There is no break, so if several sources match, the last match is the one
                // selected. A source with a null id compares as "null".
                if (sourcePartnerId.trim().equals(String.valueOf(source.getId()))) {
                    form.setSource(source);
                }
            }
        }
        String contextId = form.getContextId();
        if (contextId != null && contextId.trim().length() > 0) {
            for (PartnerBean destination : form.getDestinations()) {
                // Destinations are matched by context id, not by site id, since the form carries
                // the context id.
                if (contextId.trim().equals(String.valueOf(destination.getContextId()))) {
                    form.setDestination(destination);
                }
            }
        }
    }
}
