/*
 * Serves two workflow views to the UI. One is the list of all workflow resources, each with its
 * state and an in-use flag, sorted by name. The other is the list of active resources, built from
 * workflow activities and limited to the caller's partner provider ids. Each activity's title id
 * is looked up in a title metadata search to get its display name. Every workflow call builds a
 * fresh API client, and any failure is logged and rethrown as a NeptuneException that carries only
 * the cause's message.
 */
package com.sysavio.cms.ui.workflow.server;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.TitleSearchResult.SearchRow;
import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.ui.workflow.client.IListResources;
import com.sysavio.cms.ui.workflow.client.Permission;
import com.sysavio.cms.ui.workflow.client.Resource;
import com.sysavio.cms.ui.workflow.client.model.ActiveResource;
import com.sysavio.cms.ui.workflow.client.model.ActiveResources;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.workflow.api.API;
import com.sysavio.workflow.api.Activities;
import com.sysavio.workflow.api.Resources;
import com.sysavio.workflow.api.model.process.Activity;
import com.sysavio.workflow.api.model.resource.ResourceListResponse;
import com.sysavio.workflow.web.table.Column;
import com.sysavio.workflow.web.table.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;

public class ListResourcesImpl implements IListResources, NeptuneRemoteService {

	private static final String SEARCH_SERVICE = "cms/TitleSearchServiceProxy/local";
	private static final String TABLE_NAME = "title.portlet.Metadata";
	private static final Logger logger = Logger.getLogger(ListResourcesImpl.class);
	/**
	 * Injected when the instance is built; it tells whether the caller is a self-partner user and
	 * which partners the caller belongs to.
	 */
	private IPartnerUserManager service = InjectionUtil.injectInstance("PartnerServices/PartnerUserManager",
			IPartnerUserManager.class);

	
	@Override
	public String getRelativePath() {
		return "service/watchpoint/IListResources"; //$NON-NLS-1$
	}

	@Override
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}

	@Override
	public List<Resource> getResources() throws NeptuneException {
		// The HOME permission is checked before any workflow request is made.
		NeptuneAuthorizationManager.isAuthorized(Permission.HOME.toString());
		List<Resource> resources = new ArrayList<Resource>();
		try {
			List<com.sysavio.workflow.api.model.resource.Resource> workflowResources = getAllResources();
			for (com.sysavio.workflow.api.model.resource.Resource wr : workflowResources) {
				Resource r = new Resource(Long.valueOf(wr.getId()).longValue(), wr.getName());
				// The state text becomes an enum constant name by upper-casing it and replacing
				// each whitespace character with an underscore, so "running now" becomes
				// RUNNING_NOW. A state with no matching constant makes valueOf throw, and the
				// catch below reports that.
				r.setState(Resource.State.valueOf(wr.getState().toUpperCase().replaceAll("\\s", "_")));
				// A resource counts as currently used when at least one user is on it.
				r.setCurrentlyUsed(wr.getUserCount() > 0);
				logger.debug("Resource " + r.getName());
				resources.add(r);
			}
			Collections.sort(resources, new Comparator<Resource>() {
				@Override
				public int compare(Resource r1, Resource r2) {
					// Plain String ordering, so the sort is case-sensitive and upper-case names
					// come before lower-case ones.
					return r1.getName().compareTo(r2.getName());
				}
			});
			return resources;
		} catch (Throwable e) {
			logger.warn("Failed to get resources", e); //$NON-NLS-1$
			throw new NeptuneException(e.getMessage());
		}
	}

	@Override
	public ActiveResources getActiveResources() throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(Permission.WORK_ORDERS_VIEW.toString());
		ActiveResources resources = null;
		try {
			Collection<String> providerIds = getProviderIds();
			// An empty provider set means two things. For a non-self-partner user it means the
			// user has no partners, so an empty list is returned without querying the workflow.
			// For a self-partner user it means no filter, so every activity is fetched.
			List<ActiveResource> resourceusers = !service.isSelfPartnerUser() && providerIds.isEmpty()
					? new ArrayList<ActiveResource>() : getActiveResources(providerIds);
			// The count given to the constructor and the copied list both come from the same list,
			// so they agree.
			resources = new ActiveResources(resourceusers.size());
			resources.setResources(new ArrayList<ActiveResource>(resourceusers));
			return resources;
		} catch (Throwable t) {
			logger.warn("Failed to get activity", t); //$NON-NLS-1$
			throw new NeptuneException(t.getMessage());
		}
	}

	/**
	 * Self-partner users get an empty set, which later means no provider filter. For everyone
	 * else, the set collapses duplicate provider ids shared by several partners.
	 */
	private Collection<String> getProviderIds() {
		if (service.isSelfPartnerUser()) {
			return Collections.<String> emptySet();
		}
		Collection<String> providerIds = new HashSet<String>();
		for (Partner partner : service.getPartnersByCurrentUser()) {
			providerIds.add(partner.getProviderId());
			logger.debug("Adding filter by provider id " + partner.getProviderId());
		}
		return providerIds;
	}

	private List<ActiveResource> getActiveResources(Collection<String> providerIds) throws IOException {
		List<ActiveResource> resources = new ArrayList<ActiveResource>();
		List<Activity> list = getActivity(providerIds);
		logger.debug("Found " + list.size() + " activities");
		// Search rows are matched to activities by title id. An activity whose title the search
		// does not find, or every activity when no search column is configured, gets an empty
		// display name.
		List<Long> ids = getTitleIds(list);
		// The rows are wrapped so they can be looked up by title id through getRow.
		TitleSearchResult found = new TitleSearchResult(getMetadataFieldValues(ids), 0L, false);
		logger.debug("Found " + found.getRows().size() + " rows");
		// The index pairs each activity with its title id, which works because getTitleIds keeps
		// the order and yields exactly one id per activity.
		for (int a = 0; a < list.size(); a++) {
			SearchRow row = found.getRow(ids.get(a));
			// Only one search column is ever requested, so column 0 of a row holds the display
			// name.
			resources.add(from(list.get(a), row == null ? "" : row.getFirstValueAsString(0)));
		}
		return resources;
	}

	private ActiveResource from(Activity activity, String displayName) {
		Long id = Long.valueOf(activity.getResourceId());
		Long pid = Long.valueOf(activity.getId());
		String resource = activity.getResource();
		String template = activity.getTemplate();
		String node = activity.getCurrent();
		String progress = activity.getProgress();
		// A null or empty title id becomes 0, the same value getTitleIds uses for that activity.
		Long titleId = activity.getTitleId() != null && !activity.getTitleId().isEmpty() ? Long.valueOf(activity
				.getTitleId()) : 0L;
		return new ActiveResource(id.longValue(), resource, pid.longValue(), template, node, progress,
				titleId.longValue(), displayName);
	}

	/**
	 * Duplicates are kept and missing title ids become 0, so the result stays the same length and
	 * order as the activity list.
	 */
	private List<Long> getTitleIds(List<Activity> list) {
		List<Long> ids = new ArrayList<Long>();
		for (Activity activity : list) {
			ids.add(Long.valueOf(activity.getTitleId() != null && !activity.getTitleId().isEmpty() ? Long.valueOf(
					activity.getTitleId()).longValue() : 0L));
		}
		return ids;
	}

	private List<SearchRow> getMetadataFieldValues(List<Long> ids) {
		SearchColumn column = getSearchColumn();
		if (column == null) {
			return Collections.<SearchRow> emptyList();
		}
		// The search service is looked up on every call, and only when a column is configured.
		ITitleSearchService searchService = InjectionUtil.injectInstance(SEARCH_SERVICE, ITitleSearchService.class);
		TitleSearchResult result = searchService.getMasterTitleSearchResults(ids, Collections.singletonList(column));
		return result.getRows();
	}

	/**
	 * Only the first column of the configured metadata table is used. Its parameter serves as the
	 * xpath and its title section as the asset type.
	 */
	private SearchColumn getSearchColumn() {
		IAssetSpecificationManager specifications = InjectionUtil.injectInstance(
				"cms/AssetSpecificationManager/local", //$NON-NLS-1$
				IAssetSpecificationManager.class);
		Table table = specifications.getTableConfiguration(TABLE_NAME);
		List<Column> columns = table.getColumns();
		if (columns != null && !columns.isEmpty()) {
			Column column = columns.get(0);
			String xpath = column.getParameter();
			String assetType = column.getTitleSection();
			String dataType = "string"; //$NON-NLS-1$
			// A column sorted by "metadata" is searched as an ASSET field, with its data type
			// resolved from the xpath. Any other column is searched as a PMM_TITLE field of type
			// "string".
			boolean isMetaData = column.getSortingProperty().equals("metadata"); //$NON-NLS-1$
			FieldType fieldType = FieldType.PMM_TITLE;
			if (isMetaData) {
				dataType = DataTypeMappingReader.getInstance().determineDataType(xpath);
				fieldType = FieldType.ASSET;
			}
			logger.debug("Column " + xpath);
			return new SearchColumn(assetType, xpath, fieldType, dataType, false);
		}
		// Null means no column is configured, and getMetadataFieldValues then skips the search.
		return null;
	}

	private List<Activity> getActivity(Collection<String> providerIds) throws IOException {
		Activities request = activities();
		if (!providerIds.isEmpty()) {
			String s = new String();
			// Provider ids are joined with a trailing comma, so {A, B} becomes "A,B,". The order
			// follows HashSet iteration, which is unspecified.
			for (String providerId : providerIds) {
				s = s + providerId + ",";
			}
			request.query().providerId(s);
		}
		return request.execute().getItems();
	}

	private List<com.sysavio.workflow.api.model.resource.Resource> getAllResources() throws IOException {
		Resources client = resources();
		// A single request is made with summary detail and a count of 100, so the list holds only
		// what that one response returns.
		client.query().detail("summary").count(100);
		ResourceListResponse response = client.execute();
		return response.getItems();
	}

	private Resources resources() {
		return new API.Builder().build().resources();
	}
	
	private Activities activities() {
		return new API.Builder().build().activities();
	}
}
