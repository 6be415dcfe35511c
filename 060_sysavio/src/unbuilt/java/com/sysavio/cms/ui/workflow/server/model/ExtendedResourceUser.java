/*
 * Wraps a workflow ResourceUser together with the Resource it holds and the process token it
 * serves, so that UI models can read workflow details for an allocation. Id, group id, start date,
 * hash code and equality delegate to the wrapped user, while the extra accessors read the token's
 * process instance. The static getTitles turns a list of such users into Title objects. It drops
 * users whose process has no numeric title id, then fetches search rows for the remaining ids with
 * a column list built from the metadata table configuration, and pairs each user with its matching
 * row.
 */
package com.sysavio.cms.ui.workflow.server.model;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.entities.TitleSearchResult;
import com.sysavio.cms.ui.workflow.client.model.ActiveResource;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.ReservedVariable;
import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.service.IProgressTrackingStrategy;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceUser;
import com.sysavio.workflow.web.table.Column;
import com.sysavio.workflow.web.table.Table;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ExtendedResourceUser extends ResourceUser {

    private static final long serialVersionUID = 7272636004652080052L;

    /**
     * The wrapped user; id, group id, start date, hash code and equality come from it rather than
     * from inherited state.
     */
    private ResourceUser resourceuser;

    private Resource resource;

    private CustomToken token;

    private static final String TABLE_NAME = "title.portlet.Metadata";
    private static final String PARTNER_ID = "partnerId";

    /**
     * All three arguments are required because the accessors dereference them without further
     * checks.
     */
    public ExtendedResourceUser(ResourceUser resourceuser, Resource resource, CustomToken token) {
        if (resourceuser == null || resource == null || token == null) {
            throw new IllegalArgumentException();
        }

        this.resourceuser = resourceuser;
        this.resource = resource;
        this.token = token;
    }
    
    @Override
    public long getId() {
        return resourceuser.getId();
    }

    @Override
    public long getResourceGroupId() {
        return resourceuser.getResourceGroupId();
    }

    @Override
    public Date getUsageStartDate() {
        return resourceuser.getUsageStartDate();
    }

    /**
     * @return the resource
     */
    public Resource getResource() {
        return resource;
    }

    /**
     * @return the token
     */
    public CustomToken getToken() {
        return token;
    }

    /**
     * Reads the title id from the process context variable and returns null when the variable is
     * absent or its text is not a whole number, e.g. "42" gives 42 but "abc" gives null.
     */
    public Long getTitleId() {
        Long id = null;

        Object value = token.getProcessInstance().getContextInstance().getVariable(ReservedVariable.TITLE_ID.toString());

        if (value != null) {
            try {
                id = Long.parseLong(value.toString());
            } catch (NumberFormatException e) {
            }
        }
        return id;
    }

    /**
     * Every element of users must be an ExtendedResourceUser, or the cast throws
     * ClassCastException. The list is changed in place: users without a title id are removed
     * first, so the later getTitleId calls cannot return null. A user whose title id has no
     * matching row gets no Title, and the result keeps the order of users.
     */
    public static List<Title> getTitles(List<ResourceUser> users) {
        List<Title> titles = new ArrayList<>();

        List<Long> ids = filterByTitles(users);

        if (ids.isEmpty()) {
            return titles;
        } else {
            // The search service is looked up only when there is at least one id to search.
            ITitleSearchService searchService = (ITitleSearchService) InjectionUtil.injectInstance(
                    "cms/TitleSearchServiceProxy/local", ITitleSearchService.class);
            List<TitleSearchResult.SearchRow> rows = searchService.getSearchResults(ids, getSearchColumns());
            for (ResourceUser r : users) {
                Long id = ((ExtendedResourceUser) ExtendedResourceUser.class.cast(r)).getTitleId();
                for (TitleSearchResult.SearchRow row : rows) {
                    // Rows are matched by id, and the loop stops at the first match, so each user
                    // yields at most one Title.
                    if (row.getId() == id.longValue()) {
                        titles.add(new Title(row, r));
                        break;
                    }
                }
            }
        }

        return titles;
    }

    /**
     * Removes the users without a title id and returns the title ids of the rest.
     */
    private static List<Long> filterByTitles(List<ResourceUser> users) {
        List<Long> ids = new ArrayList<>();
        // Removal goes through the iterator so the caller's list can shrink during the loop; an
        // unmodifiable list throws UnsupportedOperationException here.
        for (Iterator<ResourceUser> i = users.iterator(); i.hasNext();) {
            ResourceUser r = i.next();
            Long id = ((ExtendedResourceUser) ExtendedResourceUser.class.cast(r)).getTitleId();
            if (id == null) {
                i.remove();
            } else {
                ids.add(id);
            }
        }
        return ids;
    }

    private static List<SearchColumn> getSearchColumns() {
        IAssetSpecificationManager specifications = (IAssetSpecificationManager) InjectionUtil.injectInstance(
                "cms/AssetSpecificationManager/local", IAssetSpecificationManager.class);
        List<SearchColumn> searchColumns = new ArrayList<>();
        // The partner id column is always added first, so Title reads field 0 as the partner id
        // and field 1 as the first configured column.
        searchColumns.add(new SearchColumn("", PARTNER_ID, FieldType.PMM_TITLE, "string", false));
        Table table = specifications.getTableConfiguration(TABLE_NAME);
        List<Column> columns = table.getColumns();
        for (Column column : columns) {
            String xpath = column.getParameter();
            String assetType = column.getTitleSection();
            String dataType = "string";
            FieldType fieldType = FieldType.PMM_TITLE;
            // Columns whose sorting property is "metadata" are searched as asset fields, with a
            // data type looked up from their xpath. All other columns are string title fields.
            boolean isMetaData = column.getSortingProperty().equals("metadata");
            if (isMetaData) {
                dataType = DataTypeMappingReader.getInstance().determineDataType(xpath);
                fieldType = FieldType.ASSET;
            }
            searchColumns.add(new SearchColumn(assetType, xpath, fieldType, dataType, false));
        }
        return searchColumns;
    }

    /**
     * Builds the UI row from the resource and from the token's process: definition full name,
     * process id, current node name and progress.
     */
    public ActiveResource getActiveResource() {
        String name = resource.getName();
        String template = token.getProcessInstance().getProcessDefinition().getFullName();
        long pid = token.getProcessInstance().getId();
        String node = token.getCurrentNode().getName();

        String percent = getPercentCompletion(token);

        return new ActiveResource(resource.getId(), name, pid, template, node, percent);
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

    /**
     * Hash and equality are taken from the wrapped user, so the wrapper hashes like its user.
     * equals passes the other object to the wrapped user unchanged.
     */
    @Override
    public int hashCode() {
        return resourceuser.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return resourceuser.equals(obj);
    }

}
