/*
 * Scheduler client that exposes distribution sites as schedulable entities. It lists them,
 * describes a selection by name, offers a Site node with three child parameters and one date
 * filter, and builds the execution context of a run. getExecutionContext reuses the flat Site
 * values from getParameterValuesForWorkOrderMapping both as common work-order parameters and as
 * the mapping parameters of each action, with one action per site title id the site manager
 * returns.
 */
package com.ericsson.cms.sites.scheduler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ericsson.cms.scheduler.ActionContext;
import com.ericsson.cms.scheduler.ExecutionContext;
import com.ericsson.cms.scheduler.IWOSchedulerClient;
import com.ericsson.cms.scheduler.Node;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.neptune.util.InjectionUtil;

/**
 * Lets work-order schedules be associated with distribution sites (entity type "Sites",
 * registered for java.util.ServiceLoader). A work order may take the site's id, name and external
 * id ($Site.Id, $Site.Name, $Site.External Id); a title-dependent schedule runs over the site's
 * titles, or those whose distribution status changed on the filter's day.
 */
public class SitesWOSchedulerClient implements IWOSchedulerClient {

    public static final String NAME = "Sites";
    private static final String SITE = "Site";
    private static final String ID = "Id";
    private static final String SITE_NAME = "Name";
    private static final String EXTERNAL_ID = "External Id";
    public static final String FILTER_STATUS_UPDATED_TIME = "Status Updated Time";

    /**
     * Looked up by JNDI name on each call rather than held in a field.
     */
    private ISiteManager getSiteManager() {
        return InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDisplayName() {
        return NAME;
    }

    @Override
    public Map<Long, String> getAllEntities() {
        // LinkedHashMap keeps the order in which the site manager returns the sites, and the
        // Integer site ids are widened to the Long keys the scheduler uses.
        Map<Long, String> entities = new LinkedHashMap<Long, String>();
        for (Site site : getSiteManager().<DistributionSite>getAllDistributionSites()) {
            entities.put(site.getId().longValue(), site.getName());
        }
        return entities;
    }

    @Override
    public String getAssociationDescription(List<Long> entityIds) {
        List<Integer> siteIds = new ArrayList<Integer>();
        // Long entity ids are narrowed to Integer site ids with intValue, which keeps only the low
        // 32 bits of a value outside int range.
        for (Long id : entityIds) {
            siteIds.add(id.intValue());
        }
        StringBuilder description = new StringBuilder();
        for (Site site : getSiteManager().getSitesByIds(siteIds)) {
            // A separator goes before every name but the first, so sites A and B give "A, B", and
            // no sites give an empty string.
            if (description.length() > 0) {
                description.append(", ");
            }
            description.append(site.getName());
        }
        return description.toString();
    }

    @Override
    public List<Node> getParametersForFilter() {
        List<Node> filters = new ArrayList<Node>();
        filters.add(new Node(FILTER_STATUS_UPDATED_TIME, FILTER_STATUS_UPDATED_TIME));
        return filters;
    }

    @Override
    public List<Node> getParametersForWorkOrderMapping(boolean associatedWithTitles) {
        // The mapping tree is the same whether or not the schedule is tied to titles; the flag is
        // not read.
        Node site = new Node(SITE, SITE);
        site.addChild(new Node(ID, ID));
        site.addChild(new Node(SITE_NAME, SITE_NAME));
        site.addChild(new Node(EXTERNAL_ID, EXTERNAL_ID));
        List<Node> nodes = new ArrayList<Node>();
        nodes.add(site);
        return nodes;
    }

    @Override
    public Map<String, String> getParameterValuesForWorkOrderMapping(Long entityId) {
        Map<String, String> values = new HashMap<String, String>();
        Site site = getSiteManager().getSite(entityId.intValue());
        // An unknown id gives an empty map, so the work order gets no Site values.
        if (site != null) {
            // Keys join parent and child with a dot, such as Site.Id and Site.External Id,
            // matching the node tree built for the mapping.
            values.put(SITE + "." + ID, String.valueOf(site.getId()));
            values.put(SITE + "." + SITE_NAME, site.getName());
            values.put(SITE + "." + EXTERNAL_ID, site.getExternalId());
        }
        return values;
    }

    @Override
    public ExecutionContext getExecutionContext(Long entityId, String filterName, Date filterValue) {
        ExecutionContext context = new ExecutionContext();
        Map<String, String> siteValues = getParameterValuesForWorkOrderMapping(entityId);
        context.getCommonWOParams().putAll(siteValues);
        Date from = null;
        Date to = null;
        // The filter day runs from local midnight to the next midnight: a value at 15:30 gives
        // 00:00 that day to 00:00 the next. Adding a day through Calendar keeps the wall-clock
        // midnight across daylight-saving changes.
        if (FILTER_STATUS_UPDATED_TIME.equals(filterName) && filterValue != null) {
            Calendar day = Calendar.getInstance();
            day.setTime(filterValue);
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            from = day.getTime();
            day.add(Calendar.DAY_OF_MONTH, 1);
            to = day.getTime();
        } else if (filterName != null) {
            throw new IllegalArgumentException("Unknown filter of " + NAME + ": " + filterName);
        }
        // Creates one action per site title id returned for the site within the optional time
        // window.
        for (Long siteTitleId : getSiteManager().getDistributionSiteTitleIds(entityId.intValue(), from, to)) {
            ActionContext action = new ActionContext(siteTitleId);
            // Each action gets its own copy of the site values, besides the common parameters of
            // the context.
            action.getWorkOrderMappingParams().putAll(siteValues);
            context.getActionContexts().add(action);
        }
        return context;
    }
}
