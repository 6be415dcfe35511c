/*
 * Serves saved title searches and result-grid preferences to the content portal's remote callers,
 * converting between persistence entities (TitleSearch, TitleSearchResultColumn, TitleFilter) and
 * UI models (UITitleSearch, UITitleSearchBase, UiColumn, UITitleFilter). Listing, fetching, saving
 * and deleting all invoke the AssetManagement_View role check first, and saving and deleting also
 * require the caller to be the search's owner. A save with an id other than -1 tries an in-place
 * update and falls back to creating a new search when that id is not found. Column order travels
 * as list position in the UI model and as an explicit order index on the stored columns. Column
 * and sort preferences are stored per EPISODE or SERIES mode under separate preference types in
 * the "Content Management" component.
 */
package com.sysavio.cms.portal.content.server.title;

import com.sysavio.cms.portal.content.client.rpc.title.SearchColumnPreference;
import com.sysavio.cms.portal.content.client.rpc.title.SearchPreferenceDisplayColumn;
import com.sysavio.cms.portal.content.client.rpc.title.UiTitleCriteriaService;
import com.sysavio.cms.portal.content.client.tab.search.SearchNotFoundException;
import com.sysavio.cms.portal.content.client.tab.search.TitleSearchNameUniqueException;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleSearch;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleSearchBase;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.server.search.UiTitleFilterService;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchPersistenceService;
import com.sysavio.cms.title.search.entities.TitleSearch;
import com.sysavio.cms.title.search.entities.TitleSearchResultColumn;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.neptune.realm.persist.UserPreference;
import com.sysavio.neptune.userprefmgmt.service.IUserPreferenceManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.security.InsufficientRolesException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.title.TitleSearchNotFoundException;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class UiTitleCriteriaServiceImpl implements UiTitleCriteriaService, NeptuneRemoteService
{
	private static final Logger logger = Logger.getLogger(UiTitleCriteriaServiceImpl.class);

	/**
	 * Created in the constructor and shared by every call; converts filters in both directions, UI
	 * to backend and backend to UI.
	 */
	private UiTitleFilterService titleFilterService;
	/**
	 * Looked up once from the default ServiceRegistry; every read, save and delete of a search
	 * goes through it.
	 */
	private ITitleSearchPersistenceService tsps;

	/**
	 * Picks which UI constructor to use: true only when the column list is non-null and has at
	 * least one entry.
	 */
	private boolean hasSelections(TitleSearch ts) {
		if (ts.getDisplayCols() != null && ts.getDisplayCols().size() > 0)
			return true;
		return false;
	}
	/**
	 * Copies only the column name; the stored order index is dropped, so the UI relies on list
	 * position instead.
	 */
	private UiColumn convertToUiCol(TitleSearchResultColumn c) {
		if (c == null)
			 return null;
		UiColumn col = new UiColumn();
		col.setInternalName(c.getName());
		return col;
	}
	/**
	 * A null input yields an empty list, and null entries are skipped, so the result may be
	 * shorter than the input.
	 */
	private List<UiColumn> convertToUiCols(List<TitleSearchResultColumn> displayCols) {
		List<UiColumn> cols = new ArrayList<UiColumn>();
		if (displayCols == null)
			return cols;
		
		for (TitleSearchResultColumn c : displayCols) {
			UiColumn uiCol = convertToUiCol(c);
			if (uiCol != null)
				cols.add(uiCol);
		}			
		return cols;
	}
	
	/**
	 * Both collaborators are fixed at construction, so the registry must already hold the
	 * persistence service when this object is created.
	 */
	public UiTitleCriteriaServiceImpl() {
		this.titleFilterService = new UiTitleFilterService();
		ServiceRegistry registry = ServiceRegistry.getDefault();
		this.tsps = registry.lookup(ITitleSearchPersistenceService.class);
	}
	
	public String getRelativePath()
	{
		return "service/title/uiTitleCriteriaService";
	}
	public Class<?> getServiceImplementation()
	{
		return UiTitleCriteriaServiceImpl.class;
	}
	
	/**
	 * EPISODE is sent to the backend as MASTER; any other mode is passed by name, and
	 * CriteriaMode.valueOf throws IllegalArgumentException if no constant shares that name.
	 */
	@Transactional
	public List<UITitleSearchBase> getTitleSearches(int offset, int count, String userName, UiCriteriaMode criteriaMode) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[] {"AssetManagement_View"});
		// EPISODE is the master title search; the other modes share their constant names.
		CriteriaMode mode = criteriaMode == UiCriteriaMode.EPISODE ? CriteriaMode.MASTER : CriteriaMode.valueOf(criteriaMode.name());
		final List<TitleSearch> titleFilters = tsps.getTitleSearchByUserName(userName, true,mode,offset,count);
		final List<UITitleSearchBase> resultFilters = new ArrayList<UITitleSearchBase>();
		for (TitleSearch ts: titleFilters) {
			UITitleSearchBase uiTitleSearch;
			// Searches without stored columns use the shorter constructor, so the UI model gets no
			// column list at all rather than an empty one.
			if (hasSelections(ts)) {
				uiTitleSearch = new UITitleSearchBase(ts.getTitleSearchId().intValue(), ts.getName(), ts.getUserName(), convertToUiCols(ts.getDisplayCols()));
			} else {
				uiTitleSearch = new UITitleSearchBase(ts.getTitleSearchId().intValue(), ts.getName(), ts.getUserName());
			}
			resultFilters.add(uiTitleSearch);
		}
		return resultFilters;
	}
	
	@Transactional
	public UITitleSearch getTitleSearch(int titleSearchId) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[] {"AssetManagement_View"});
		try {
			// A missing id raises TitleSearchNotFoundException here; the catch below logs it and
			// rethrows it as the client-facing SearchNotFoundException with a fixed message.
			final TitleSearch ts = tsps.getTitleSearch(titleSearchId);
			//convert title search to UI object
			final UITitleFilter filter = titleFilterService.convertTitleFilter(ts.getFilter());
			UITitleSearch result; 
			if (hasSelections(ts)) {
				result = new UITitleSearch(ts.getTitleSearchId().intValue(), ts.getUserName(), ts.getName(), filter, ts.getShared().booleanValue(), convertToUiCols(ts.getDisplayCols()));
			} else { 
				result =  new UITitleSearch(ts.getTitleSearchId().intValue(), ts.getUserName(), ts.getName(), filter, ts.getShared().booleanValue()); 
			}
			return result;
		} catch (TitleSearchNotFoundException e) {
			logger.warn("Unable to locate title search with id " + titleSearchId, e);
			throw new SearchNotFoundException("Search not found.");
		}
	}
	
	/**
	 * Stored order comes from list position: UI columns [a, b, c] become backend columns with
	 * orders 0, 1 and 2.
	 */
	private List<TitleSearchResultColumn> getDisplayColumns(List<UiColumn> displayColumns) {
		List<TitleSearchResultColumn> cols = new ArrayList<TitleSearchResultColumn>();
		for (int i = 0; i < displayColumns.size(); i++) {
				TitleSearchResultColumn col = convertToBackendColumn(displayColumns.get(i), i);
				cols.add(col);
		}
		return cols;
	}
	
	private TitleSearchResultColumn convertToBackendColumn(UiColumn c, int index) {
		TitleSearchResultColumn rsCol = new TitleSearchResultColumn();
		rsCol.setName(c.getInternalName());
		rsCol.setOrder(index);
		return rsCol;
	}

	/**
	 * The submitted search must name the caller as owner; the update path then separately checks
	 * the stored owner, so an existing id owned by someone else is rejected.
	 */
	public int saveTitleSearch(UITitleSearch ts) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[] {"AssetManagement_View"});
		isUserAuthorized(ts.getUserName());
		try {
			// -1 marks a search that was never saved; any other id is tried as an update first.
			if (ts.getTitleSearchId() != -1) {
				//check if the title search id exists, if it doesn't throws exception.
				try {
					TitleSearch o = updateTitleSearch(ts);
					return o.getTitleSearchId();
				} catch (final TitleSearchNotFoundException e) {
					String msg = "Unable to locate title search with id " + ts.getTitleSearchId() + "Will save title search as a new one.";
					logger.warn(msg, e);
				}
			}
			TitleSearch o = saveNewTitleSearch(ts);
			return o.getTitleSearchId();
		} catch (RuntimeException e) {
			Throwable currEx = e;
			// Walks the whole cause chain because the Hibernate constraint violation may be
			// wrapped several levels deep; if no link matches, the original exception is rethrown.
			while (currEx != null) {
				if (currEx.getCause() instanceof org.hibernate.exception.ConstraintViolationException) {
					org.hibernate.exception.ConstraintViolationException ve =(org.hibernate.exception.ConstraintViolationException)currEx.getCause();
					// Only a violation whose constraint name ends in TRE_TITLESEARCH_UNIQ, the
					// name-uniqueness constraint, becomes TitleSearchNameUniqueException; other
					// constraint violations are rethrown as they are.
					if (ve.getConstraintName().endsWith("TRE_TITLESEARCH_UNIQ")) {
						//this is a title search name unique violation
						throw new TitleSearchNameUniqueException();
					}
				}
				currEx = currEx.getCause();
			}
			throw e;
		}
	}
	@Transactional
	private TitleSearch saveNewTitleSearch(UITitleSearch ts)throws NeptuneException {
		TitleFilter tf = new TitleFilter();
		// The UI filter is written into a fresh TitleFilter that the new search then owns.
		titleFilterService.convertTitleFilter(tf, ts.getTitleFilter());
		TitleSearch titleSearch = new TitleSearch(ts.getName(),ts.getUserName(), ts.isShare(),tf, getDisplayColumns(ts.getDisplayColumns()));
		
		// Each column gets its back-reference to the parent before saving, so the stored column
		// rows point at this search.
		for (TitleSearchResultColumn c: titleSearch.getDisplayCols()) {
			c.setTs(titleSearch);
		}
		tsps.saveTitleSearch(titleSearch);
		return titleSearch;
	}
	@Transactional
	private TitleSearch updateTitleSearch(UITitleSearch ts) throws NeptuneException, TitleSearchNotFoundException {
		//update the search object	
		TitleSearch result = tsps.getTitleSearch(ts.getTitleSearchId());
		// Checks the stored owner, not the submitted one, so a caller cannot take over another
		// user's search by reusing its id.
		isUserAuthorized(result.getUserName());
		//need to evict the actual object, then remove all the old children and save the new ones.
		HibernateContext.getContext().getCurrentSession().evict(result);
		// Old column rows are deleted one by one through the session, because the evicted parent
		// no longer tracks changes to them.
		if (result.getDisplayCols().size() > 0) {
			for (TitleSearchResultColumn c: result.getDisplayCols()) {
				HibernateContext.getContext().getCurrentSession().delete(c);
			}
		}
		// Forces the deletes to run now, before the new column rows for the same search are saved
		// below.
		HibernateContext.getContext().getCurrentSession().flush();
		result.setName(ts.getName());
		result.setUserName(ts.getUserName());
		result.setShared(ts.isShare());
		// The count flag is copied directly onto the existing filter in addition to the full
		// filter conversion below.
		result.getFilter().setCountIncluded(ts.getTitleFilter().isCountIncluded());
		// Empties the old collection before it is replaced, so no deleted column stays attached to
		// the parent.
		result.getDisplayCols().clear();
		List<TitleSearchResultColumn> displayCols = new ArrayList<TitleSearchResultColumn>();
		// Rebuilds the columns with order equal to list position, each pointing back to the same
		// parent entity.
		for (int i = 0; i < ts.getDisplayColumns().size(); i++) {
			TitleSearchResultColumn col = convertToBackendColumn(ts.getDisplayColumns().get(i), i);
			col.setTs(result);
			displayCols.add(col);
		}
		result.setDisplayCols(displayCols);
		// Converts into the search's existing filter object rather than a new one, so the filter
		// keeps its identity.
		titleFilterService.convertTitleFilter(result.getFilter(), ts.getTitleFilter());
		// Saves the evicted entity with its new fields and columns; the returned entity keeps the
		// original id.
		tsps.saveTitleSearch(result);
		return result;
	}
	/**
	 * Deleting an id that does not exist is a silent no-op: the not-found exception is swallowed.
	 */
	@Transactional
	public void deleteTitleSearch(int titleSearchId) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[] {"AssetManagement_View"});
		try {
			TitleSearch ts = tsps.getTitleSearch(titleSearchId);
			isUserAuthorized(ts.getUserName());
			tsps.deleteTitleSearch(titleSearchId);
		} catch (TitleSearchNotFoundException e) {
		}
	}
	
	/**
	 * Passes only when the caller's user name exactly equals the given owner (case-sensitive); a
	 * null caller always fails with InsufficientRolesException.
	 */
	private void isUserAuthorized(String user) throws NeptuneException {
		String currentUser = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
		if (currentUser != null && currentUser.equals(user))
			return;
		throw new InsufficientRolesException();
	}
	
	/**
	 * EPISODE-mode preference types; the SERIES set below mirrors them with a series prefix, so
	 * the two modes keep separate settings.
	 */
	final private String SEARCH_RESULT_SELECTED_COLUMN_PREFERENCE_TYPE = "search.result.selected.column";
	final private String SEARCH_RESULT_SORT_COLUMN_PREFERENCE_TYPE = "search.result.sort.column";
	final private String SEARCH_RESULT_SORT_ORDER_PREFERENCE_TYPE = "search.result.sort.order";
	
	final private String SERIES_SEARCH_RESULT_SELECTED_COLUMN_PREFERENCE_TYPE = "series.search.result.selected.column";
	final private String SERIES_SEARCH_RESULT_SORT_COLUMN_PREFERENCE_TYPE = "series.search.result.sort.column";
	final private String SERIES_SEARCH_RESULT_SORT_ORDER_PREFERENCE_TYPE = "series.search.result.sort.order";

	@Transactional
	public void saveSearchColumnsAsPreference(SearchColumnPreference searchPreferences, UiCriteriaMode criteriaMode) {
		String currentUser = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
		IUserPreferenceManager userPreferenceManager = InjectionUtil.injectInstance("cms/UserPreferenceManager/local",IUserPreferenceManager.class);
		List<UserPreference> preferences = new ArrayList<UserPreference>();
		addSelectedColumnPreferences(currentUser, searchPreferences.getSelectedColumns(), preferences, criteriaMode);
		addSortColumnPreferences(currentUser, searchPreferences.getSortColumn(), searchPreferences.getSortOrder(), preferences, criteriaMode);
		// Existing preferences of the mode's three types are deleted before the new list is
		// created, so stale column positions do not linger; other modes delete nothing.
		if (criteriaMode == UiCriteriaMode.EPISODE) {
			userPreferenceManager.deletePreferences("Content Management",SEARCH_RESULT_SELECTED_COLUMN_PREFERENCE_TYPE);
			userPreferenceManager.deletePreferences("Content Management",SEARCH_RESULT_SORT_COLUMN_PREFERENCE_TYPE);
			userPreferenceManager.deletePreferences("Content Management",SEARCH_RESULT_SORT_ORDER_PREFERENCE_TYPE);
		} else if (criteriaMode == UiCriteriaMode.SERIES) {
			userPreferenceManager.deletePreferences("Content Management",SERIES_SEARCH_RESULT_SELECTED_COLUMN_PREFERENCE_TYPE);
			userPreferenceManager.deletePreferences("Content Management",SERIES_SEARCH_RESULT_SORT_COLUMN_PREFERENCE_TYPE);
			userPreferenceManager.deletePreferences("Content Management",SERIES_SEARCH_RESULT_SORT_ORDER_PREFERENCE_TYPE);
		}
		userPreferenceManager.create(preferences);
	}

	/**
	 * One preference per selected column: key is the column name and value its position, so
	 * [title, id] stores title=0 and id=1.
	 */
	private void addSelectedColumnPreferences(String currentUser, List<SearchPreferenceDisplayColumn> selectedColumns, 
											  List<UserPreference> preferences, UiCriteriaMode criteriaMode) {
		for (int i=0; i< selectedColumns.size(); i++) {
			UserPreference preference = new UserPreference();
			preference.setUserName(currentUser);
			preference.setComponent("Content Management");
			if (criteriaMode == UiCriteriaMode.EPISODE) {
				preference.setType(SEARCH_RESULT_SELECTED_COLUMN_PREFERENCE_TYPE);
			} else if (criteriaMode == UiCriteriaMode.SERIES) {
				preference.setType(SERIES_SEARCH_RESULT_SELECTED_COLUMN_PREFERENCE_TYPE);
			}
			preference.setKey(selectedColumns.get(i).getName());
			preference.setValue(String.valueOf(i));
			preferences.add(preference);
		}
	}
	
	/**
	 * The sort column preference carries the column name as both key and value; the sort order
	 * preference uses its own type string as key and the order number as value.
	 */
	private void addSortColumnPreferences(String currentUser, SearchPreferenceDisplayColumn sortColumn, int sortOrder, 
										  List<UserPreference> preferences, UiCriteriaMode criteriaMode) {
		UserPreference sortPreference = new UserPreference();
		sortPreference.setUserName(currentUser);
		sortPreference.setComponent("Content Management");
		if (criteriaMode == UiCriteriaMode.EPISODE) {
			sortPreference.setType(SEARCH_RESULT_SORT_COLUMN_PREFERENCE_TYPE);
		} else if (criteriaMode == UiCriteriaMode.SERIES) {
			sortPreference.setType(SERIES_SEARCH_RESULT_SORT_COLUMN_PREFERENCE_TYPE);
		}
		sortPreference.setKey(sortColumn.getName());
		sortPreference.setValue(sortColumn.getName());
		preferences.add(sortPreference);
		
		UserPreference sortOrderPreference = new UserPreference();
		sortOrderPreference.setUserName(currentUser);
		sortOrderPreference.setComponent("Content Management");
		if (criteriaMode == UiCriteriaMode.EPISODE) {
			sortOrderPreference.setType(SEARCH_RESULT_SORT_ORDER_PREFERENCE_TYPE);
			sortOrderPreference.setKey(SEARCH_RESULT_SORT_ORDER_PREFERENCE_TYPE);
		} else if (criteriaMode == UiCriteriaMode.SERIES) {
			sortOrderPreference.setType(SERIES_SEARCH_RESULT_SORT_ORDER_PREFERENCE_TYPE);
			sortOrderPreference.setKey(SERIES_SEARCH_RESULT_SORT_ORDER_PREFERENCE_TYPE);
		}
		sortOrderPreference.setValue(String.valueOf(sortOrder));
		preferences.add(sortOrderPreference);
	}
	
	@Transactional
	public SearchColumnPreference getSearchColumnPreferences(UiCriteriaMode criteriaMode) {
		IUserPreferenceManager userPreferenceManager = InjectionUtil.injectInstance("cms/UserPreferenceManager/local",IUserPreferenceManager.class);
		String selectedColumn = criteriaMode == UiCriteriaMode.EPISODE ? SEARCH_RESULT_SELECTED_COLUMN_PREFERENCE_TYPE : SERIES_SEARCH_RESULT_SELECTED_COLUMN_PREFERENCE_TYPE; 
		String selectedSortColumn = criteriaMode == UiCriteriaMode.EPISODE ? SEARCH_RESULT_SORT_COLUMN_PREFERENCE_TYPE : SERIES_SEARCH_RESULT_SORT_COLUMN_PREFERENCE_TYPE; 
		String selectedSortOrder = criteriaMode == UiCriteriaMode.EPISODE ? SEARCH_RESULT_SORT_ORDER_PREFERENCE_TYPE : SERIES_SEARCH_RESULT_SORT_ORDER_PREFERENCE_TYPE; 
		List<UserPreference> selectedColumnPrefs = userPreferenceManager.getPreferences("Content Management", 
																				   	 selectedColumn);
		List<UserPreference> sortColumnPrefs = userPreferenceManager.getPreferences("Content Management", 
																   					 selectedSortColumn);
		List<UserPreference> sortOrderColumnPrefs = userPreferenceManager.getPreferences("Content Management", 
				 																		 selectedSortOrder);							
		List<SearchPreferenceDisplayColumn> selectedColumns = new ArrayList<SearchPreferenceDisplayColumn>();
		// Fills the list with one placeholder per stored preference so that set() below can place
		// columns by position in any order.
		for (int i=0; i < selectedColumnPrefs.size(); i++) {
			selectedColumns.add(new SearchPreferenceDisplayColumn());
		}
		// Stored prefs id=1 and title=0 give [title, id]; a non-numeric value throws
		// NumberFormatException and a position outside 0 to size-1 throws
		// IndexOutOfBoundsException.
		for (UserPreference pref:selectedColumnPrefs) {
			int position = Integer.parseInt(pref.getValue());
			//replace the placeholder at the stored position
			selectedColumns.set(position,new SearchPreferenceDisplayColumn(pref.getKey())); 
		}
		SearchPreferenceDisplayColumn sortColumn = null;
		// The sort column is used only when exactly one preference exists; none or several leave
		// it null.
		if (sortColumnPrefs != null && sortColumnPrefs.size() == 1) {
			sortColumn = new SearchPreferenceDisplayColumn(sortColumnPrefs.get(0).getKey());
		}
		
		// Defaults to 0 unless exactly one sort order preference exists.
		int sortOrder = 0;
		if (sortOrderColumnPrefs != null && sortOrderColumnPrefs.size() == 1) {
			sortOrder = Integer.parseInt(sortOrderColumnPrefs.get(0).getValue());
		}
		
		return new SearchColumnPreference (selectedColumns, sortColumn, sortOrder);
	}
}
