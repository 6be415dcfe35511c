/*
 * Builds the search filters that limit what the current user sees by provider. Self-partner users
 * get no filters. Other users get a filter on the provider id variable listing the provider ids of
 * their partners. A user with no partners gets a filter on the active field with value 0 instead.
 */
package com.sysavio.cms.workflow;

import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.ReservedVariable;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.workflow.driver.search.ListParameter;
import com.sysavio.workflow.driver.search.SearchOperator;
import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.ISearchFilterProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.apache.log4j.Logger;

public class SearchFilterProvider implements ISearchFilterProvider {

    private static final String PROVIDER_ID = ReservedVariable.PROVIDER_ID.toString();

    /**
     * PARTNER_SERVICE is a compile-time constant, so this initializer may use it before its
     * declaration.
     */
    private IPartnerUserManager service = InjectionUtil.injectInstance(PARTNER_SERVICE,
            IPartnerUserManager.class);

    private static final String PARTNER_SERVICE = "PartnerServices/PartnerUserManager";

    private static final Logger logger = Logger.getLogger(SearchFilterProvider.class);
    
    @Override
    public Collection<SearchParameterBase> getFilters() {
        Collection<SearchParameterBase> parameters = new ArrayList<SearchParameterBase>();
        // An empty collection means no restriction is applied.
        if (service.isSelfPartnerUser()) {
            return parameters;
        }

        Collection<String> providerIds = getProviderIds();
        if (!providerIds.isEmpty()) {
            parameters.add(getSearchParameter(providerIds));
        } else {
            // no partners for the user: filter on the active flag instead
            parameters.add(getSearchParameter());
        }
        return parameters;
    }
    
    protected SearchParameterBase getSearchParameter() {
        return new ValueParameter("active", SearchType.NUMERIC, false, Integer.valueOf(0));
    }

    protected Collection<String> getProviderIds() {
        // A set drops duplicate provider ids, e.g. two partners with provider "A" add a single
        // value.
        Collection<String> providerIds = new HashSet<String>();
        Collection<Partner> partners = service.getPartnersByCurrentUser();
        for (Partner partner : partners) {
            providerIds.add(partner.getProviderId());
            logger.debug("Adding filter by provider id " + partner.getProviderId());
        }
        return providerIds;
    }

    protected SearchParameterBase getSearchParameter(Collection<String> names) {
        // The IN list holds each provider id once, and a row matches when its provider id equals
        // any of them.
        ListParameter parameter = new ListParameter(PROVIDER_ID, SearchType.STRING, SearchOperator.IN, true);
        for (String name : names) {
            parameter.addValue(name);
        }
        return parameter;
    }
}
