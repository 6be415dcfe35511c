/*
 * Serves remote UI calls for saved title searches and for the search-result column preferences of
 * the current user. Saved searches are read, created, updated and deleted through the persistence
 * service looked up in the constructor. UiTitleFilterService converts filters between the UI model
 * and the backend TitleFilter, and the local helpers convert display columns in both directions.
 * Save and delete calls first check that the caller is the user named on the search. Column
 * preferences are stored as UserPreference rows under the "Content Management" component, and each
 * criteria mode has its own three preference types for selected columns, sort column and sort
 * order.
 */
package com.sysavio.cms.portal.content.server.title;

import com.ericsson.cms.criteria.ExpNode;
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
import java.util.Set;

import org.apache.log4j.Logger;

public class UiTitleCriteriaServiceImpl implements UiTitleCriteriaService,NeptuneRemoteService {
    private static final Logger logger = Logger.getLogger(UiTitleCriteriaServiceImpl.class);

    /**
     * Converts a UI filter into a backend TitleFilter, and back again. It is used when a search is
     * loaded, created and updated.
     */
    private UiTitleFilterService titleFilterService = new UiTitleFilterService();
    /**
     * Assigned once in the constructor from the default ServiceRegistry. Every read, save and
     * delete of a saved search goes through it.
     */
    private ITitleSearchPersistenceService tsps;


    //names for user preferences related to search columns
    private static final String SEARCH_RESULT_SELECTED_COLUMN_PREFERENCE_TYPE = "search.result.selected.column";
    /**
     * The unprefixed types belong to EPISODE mode. Saving writes them only for EPISODE, but
     * reading also falls back to them for any mode other than SERIES or SITE.
     */
    private static final String SEARCH_RESULT_SORT_COLUMN_PREFERENCE_TYPE = "search.result.sort.column";
    private static final String SEARCH_RESULT_SORT_ORDER_PREFERENCE_TYPE = "search.result.sort.order";

    /**
     * Types used when the criteria mode is SERIES, which keeps series preferences apart from
     * episode and site preferences.
     */
    private static final String SERIES_SEARCH_RESULT_SELECTED_COLUMN_PREFERENCE_TYPE = "series.search.result.selected.column";
    private static final String SERIES_SEARCH_RESULT_SORT_COLUMN_PREFERENCE_TYPE = "series.search.result.sort.column";
    private static final String SERIES_SEARCH_RESULT_SORT_ORDER_PREFERENCE_TYPE = "series.search.result.sort.order";

    /**
     * Types used when the criteria mode is SITE.
     */
    private static final String SITE_SEARCH_RESULT_SELECTED_COLUMN_PREFERENCE_TYPE = "site.search.result.selected.column";
    private static final String SITE_SEARCH_RESULT_SORT_COLUMN_PREFERENCE_TYPE = "site.search.result.sort.column";
    private static final String SITE_SEARCH_RESULT_SORT_ORDER_PREFERENCE_TYPE = "site.search.result.sort.order";



    public UiTitleCriteriaServiceImpl() {
        final ServiceRegistry sr = ServiceRegistry.getDefault();
        tsps = sr.lookup(ITitleSearchPersistenceService.class);
    }

    @Override
    public String getRelativePath() {
        return "service/title/uiTitleCriteriaService";
    }

    @Override
    public Class<?> getServiceImplementation() {
        return UiTitleCriteriaServiceImpl.class;
    }

    /**
     * Compares with ==, so a null mode falls through to MASTER and does not throw. EPISODE and any
     * other mode also map to MASTER.
     */
    private CriteriaMode createCriteriaMode(UiCriteriaMode uiMode)
    {
        if(uiMode == UiCriteriaMode.SERIES){
            return CriteriaMode.SERIES;
        }
        if(uiMode == UiCriteriaMode.SITE){
            return CriteriaMode.SITE;
        }
        return CriteriaMode.MASTER;
    }

    @Override
    @Transactional
    public List<UITitleSearchBase> getTitleSearches(int offset, int count, String userName, UiCriteriaMode uiCriteriaMode) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("AssetManagement_View");
        CriteriaMode criteriaMode = createCriteriaMode(uiCriteriaMode);
        // The offset and count page through the user's stored searches for the mapped mode. One UI
        // entry is built per stored search, in the order returned.
        final List<TitleSearch> titleFilters = tsps.getTitleSearchByUserName(userName,true,criteriaMode, offset, count);
        final List<UITitleSearchBase> resultFilters = new ArrayList<UITitleSearchBase>(titleFilters.size());
        for(final TitleSearch ts: titleFilters) {
            UITitleSearchBase uiTitleSearch;
            // Searches that have display columns carry them, converted to UI columns. The other
            // searches use the constructor that takes no columns.
            if(hasSelections(ts)){
                uiTitleSearch = new UITitleSearchBase(ts.getTitleSearchId().intValue(), ts.getName(),
                           ts.getUserName(), ts.getShared().booleanValue(),this.convertToUiCols(ts.getDisplayCols()));
            }else{
                uiTitleSearch =new UITitleSearchBase(ts.getTitleSearchId().intValue(), ts.getName(),
                                 ts.getUserName(), ts.getShared().booleanValue());
            }
            resultFilters.add(uiTitleSearch);

        }

        return resultFilters;
    }
    
    /**
     * True only when the display column list is non-null and holds at least one column.
     */
    private boolean hasSelections(TitleSearch ts)
    {
        if(ts.getDisplayCols()!=null && !ts.getDisplayCols().isEmpty()){
            return true;
        }
        return false;
    }

    @Override
    @Transactional
    public UITitleSearch getTitleSearch(int titleSearchId) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("AssetManagement_View");
        try {
            // A missing id becomes a SearchNotFoundException with a generic message. The id itself
            // is only written to the log.
            final TitleSearch ts = tsps.getTitleSearch(titleSearchId);
            final UITitleFilter filter = titleFilterService.convertTitleFilter(ts.getFilter());
            UITitleSearch result;
            if(this.hasSelections(ts)){
                result = new UITitleSearch(ts.getTitleSearchId().intValue(), ts.getUserName(), ts.getName(), filter, ts.getShared()
                                                   .booleanValue(),this.convertToUiCols(ts.getDisplayCols()));
            }else{
                result = new UITitleSearch(ts.getTitleSearchId().intValue(), ts.getUserName(), ts.getName(), filter, ts.getShared()
                        .booleanValue());
            }

            return result;
        } catch (final TitleSearchNotFoundException e) {
            logger.warn("Unable to locate title search with id " + titleSearchId, e);
            throw new SearchNotFoundException("Search not found.");
        }
    }

    /**
     * Only the internal name is copied onto the UI column. A null input gives null, and
     * convertToUiCols drops such entries.
     */
    private UiColumn convertToUiCol(TitleSearchResultColumn c) {
        if(c==null){
            return null;
        }
        UiColumn col = new UiColumn();
        col.setInternalName(c.getName());
        return col;
    }

    /**
     * A null list gives an empty list. Null entries are skipped and the remaining columns keep
     * their stored order.
     */
    private List<UiColumn> convertToUiCols(List<TitleSearchResultColumn> displayCols) {
        List<UiColumn> cols = new ArrayList<UiColumn>();
        if(displayCols == null) {
            return cols;
        }
        for (final TitleSearchResultColumn c : displayCols) {
            final UiColumn uiCol = convertToUiCol(c);
            if (uiCol !=null){
                cols.add(uiCol);
            }
            
        }
        return cols;
    }

    @Override
    public int saveTitleSearch(UITitleSearch ts) throws NeptuneException {
        // The caller must be the user named in ts. An id other than -1 means an existing search,
        // which is updated only if its stored owner is also the caller. If that id is not found,
        // the search is saved as a new one instead. Any RuntimeException raised while saving a new
        // search is logged and reported as TitleSearchNameUniqueException.
        NeptuneAuthorizationManager.isAuthorized("AssetManagement_View");
        isUserAuthorized(ts.getUserName());
        if (ts.getTitleSearchId() != -1) {
            try {
                isUserAuthorized(tsps.getTitleSearch(ts.getTitleSearchId()).getUserName());
                return updateTitleSearch(ts).getTitleSearchId();
            } catch (final TitleSearchNotFoundException e) {
                final String msg = new StringBuilder("Unable to locate title search with id ").append(ts.getTitleSearchId()).append(
                        "Will save title search as a new one.").toString();
                logger.warn(msg, e);
            }
        }
        try {
            // Reached for id -1, or when the stored search for the given id was not found.
            return saveNewTitleSearch(ts).getTitleSearchId();
        } catch (RuntimeException ex) {
            logger.error(ex);
            throw new TitleSearchNameUniqueException();
        }
    }

    @Transactional
    private TitleSearch saveNewTitleSearch(UITitleSearch ts) {
        final TitleFilter tf = new TitleFilter();
        titleFilterService.convertTitleFilter(tf, ts.getTitleFilter());
        // The columns are built with a zero-based order that follows their position in the UI
        // list.
        final TitleSearch titleSearch = new TitleSearch(ts.getName(), ts.getUserName(), ts.isShare(), tf, getDisplayColumns(ts.getDisplayColumns()));
        // Each column gets a reference back to its parent search before the save, so the stored
        // column rows are linked to this search.
        for(TitleSearchResultColumn c : titleSearch.getDisplayCols())
        {
            c.setTs(titleSearch);
        }
        tsps.saveTitleSearch(titleSearch);
        return titleSearch;
    }

    /**
     * Numbers the columns by their list position. For example, [title, rating] gives title order 0
     * and rating order 1. The list must not be null.
     */
    private List<TitleSearchResultColumn> getDisplayColumns(List<UiColumn> displayColumns) {
        final List<TitleSearchResultColumn> cols = new ArrayList<TitleSearchResultColumn>();
        for(int i=0;i<displayColumns.size();i++)
        {
         	cols.add(convertToBackendColumn(displayColumns.get(i),i));
        }
        return cols;
    }

    /**
     * Only the internal name and the position are stored. Other UiColumn properties are not
     * persisted.
     */
    private TitleSearchResultColumn convertToBackendColumn(UiColumn c,int index) {
        final TitleSearchResultColumn rsCol = new TitleSearchResultColumn();
        rsCol.setName(c.getInternalName());
        rsCol.setOrder(index);
        return rsCol;
    }

    /**
     * This will update the persisted title search with the values of the supplied ui title search.
     *
     * @param ts the ui title search
     * @return TitleSearch object persisted.
     * @throws TitleSearchNotFoundException
     */
    @Transactional
    private TitleSearch updateTitleSearch(UITitleSearch ts) throws TitleSearchNotFoundException {
        final TitleSearch result = tsps.getTitleSearch(ts.getTitleSearchId());
        // The loaded search is detached from the session before its old column rows are deleted.
        // Later changes to it therefore reach the store only through the saveTitleSearch call.
        HibernateContext.getContext().getCurrentSession().evict(result);
        if(!result.getDisplayCols().isEmpty()) {
	        for (final TitleSearchResultColumn c : result.getDisplayCols()) {
	            HibernateContext.getContext().getCurrentSession().delete(c);
	        }
        }
        // Flushes now, so the deletes of the old columns run before the replacement columns are
        // attached.
        HibernateContext.getContext().getCurrentSession().flush();

        result.setName(ts.getName());
        result.setUserName(ts.getUserName());
        result.setShared(ts.isShare());
        // Only the count flag is copied here. The rest of the filter is converted onto the same
        // TitleFilter further down.
        result.getFilter().setCountIncluded(ts.getTitleFilter().isCountIncluded());
        result.getDisplayCols().clear();
        final List<TitleSearchResultColumn> displayCols = new ArrayList<TitleSearchResultColumn>();
        // The new columns are numbered from 0 in UI order, and each is linked to the search being
        // updated.
        for(int i=0;i<ts.getDisplayColumns().size();i++)
        {
            final TitleSearchResultColumn col = convertToBackendColumn((UiColumn)ts.getDisplayColumns().get(i),i);
            col.setTs(result);
            displayCols.add(col);
        }
        result.setDisplayCols(displayCols);
        // The stored root node is captured before the conversion replaces it. This lets it be
        // deleted after the save when the incoming filter has no root node.
        final ExpNode dbFilterRootNode = result.getFilter().getRootNode();
        titleFilterService.convertTitleFilter(result.getFilter(), ts.getTitleFilter());
        tsps.saveTitleSearch(result);
        if (dbFilterRootNode != null && ts.getTitleFilter().getRootNode() == null) {
            tsps.deleteExpNode(dbFilterRootNode);
        }
        return result;
    }

    @Override
    @Transactional
    public void deleteTitleSearch(int titleSearchId) throws NeptuneException {
        // A search that is not found is only logged, and the call completes normally. If the
        // caller does not own the search, InsufficientRolesException is thrown before anything is
        // deleted.
        NeptuneAuthorizationManager.isAuthorized("AssetManagement_View");
        try {
            final TitleSearch ts = tsps.getTitleSearch(titleSearchId);
            isUserAuthorized(ts.getUserName());
            tsps.deleteTitleSearch(titleSearchId);
        } catch (final TitleSearchNotFoundException e) {
            logger.warn(e);
        }
    }

    @Override
    @Transactional
    public void deleteTitleSearches(Set<Integer> titleSearchIds) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("AssetManagement_View");
        // Ownership is checked for every id before the bulk delete. One mismatch throws and
        // nothing is deleted. Ids that are not found skip the check but are still passed to
        // deleteTitleSearches.
        for(Integer titleSearchId : titleSearchIds){
            try {
                final TitleSearch ts = tsps.getTitleSearch(titleSearchId);
                isUserAuthorized(ts.getUserName());
            } catch (final TitleSearchNotFoundException e) {
                logger.warn(e);
            }
        }
        tsps.deleteTitleSearches(titleSearchIds);
    }

    /**
     * This method verifies if the user in the criteria of the search has the same authorization in the service context.
     * @param user
     *     Name of the user.
     * @throws NeptuneException
     *     If the user is not authorized.
     */
    private void isUserAuthorized(String user) throws NeptuneException {
        final String currentUser = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
        // A null current user always fails. Otherwise the names must match exactly, case included,
        // so a null argument also fails.
        if(currentUser == null || !currentUser.equals(user)) {
            throw new InsufficientRolesException();
        }
    }

    @Override
    @Transactional
    public void saveSearchColumnsAsPreference(SearchColumnPreference searchPreferences, UiCriteriaMode criteriaMode){

        // The new preferences are built first. Then the existing preferences of this mode's three
        // types are deleted, and the new ones are created. For any mode other than EPISODE, SERIES
        // or SITE, nothing is deleted and the preferences are built without a type.
        final String currentUser = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
        final IUserPreferenceManager userPreferenceManager = InjectionUtil.injectInstance("cms/UserPreferenceManager/local", IUserPreferenceManager.class);
        final List<UserPreference> preferences = new ArrayList<UserPreference>();

        addSelectedColumnPreferences(currentUser, searchPreferences.getSelectedColumns(), preferences,criteriaMode);
        addSortColumnPreferences(currentUser, searchPreferences.getSortColumn(), searchPreferences.getSortOrder(), preferences,criteriaMode);

        if(criteriaMode == UiCriteriaMode.EPISODE){
            userPreferenceManager.deletePreferences("Content Management", SEARCH_RESULT_SELECTED_COLUMN_PREFERENCE_TYPE);
            userPreferenceManager.deletePreferences("Content Management", SEARCH_RESULT_SORT_COLUMN_PREFERENCE_TYPE);
            userPreferenceManager.deletePreferences("Content Management", SEARCH_RESULT_SORT_ORDER_PREFERENCE_TYPE);
        }else if(criteriaMode == UiCriteriaMode.SERIES){
            userPreferenceManager.deletePreferences("Content Management", SERIES_SEARCH_RESULT_SELECTED_COLUMN_PREFERENCE_TYPE);
            userPreferenceManager.deletePreferences("Content Management", SERIES_SEARCH_RESULT_SORT_COLUMN_PREFERENCE_TYPE);
            userPreferenceManager.deletePreferences("Content Management", SERIES_SEARCH_RESULT_SORT_ORDER_PREFERENCE_TYPE);
        }else if(criteriaMode == UiCriteriaMode.SITE){
            userPreferenceManager.deletePreferences("Content Management", SITE_SEARCH_RESULT_SELECTED_COLUMN_PREFERENCE_TYPE);
            userPreferenceManager.deletePreferences("Content Management", SITE_SEARCH_RESULT_SORT_COLUMN_PREFERENCE_TYPE);
            userPreferenceManager.deletePreferences("Content Management", SITE_SEARCH_RESULT_SORT_ORDER_PREFERENCE_TYPE);
        }

        userPreferenceManager.create(preferences);
    }

    /**
     * Writes one preference per selected column: the key is the column name and the value is its
     * list index. For example, [title, rating] gives title=0 and rating=1.
     * getSearchColumnPreferences reads these values back as positions.
     */
    private void addSelectedColumnPreferences(String currentUser, List<SearchPreferenceDisplayColumn> selectedColumns, List<UserPreference> preferences, UiCriteriaMode criteriaMode){
        for(int i = 0; i < selectedColumns.size(); i++){
            final UserPreference preference = new UserPreference();
            preference.setUserName(currentUser);
            preference.setComponent("Content Management");

            if(criteriaMode == UiCriteriaMode.EPISODE){
                preference.setType(SEARCH_RESULT_SELECTED_COLUMN_PREFERENCE_TYPE);
             }else if(criteriaMode == UiCriteriaMode.SERIES){
                preference.setType(SERIES_SEARCH_RESULT_SELECTED_COLUMN_PREFERENCE_TYPE);
             }else if(criteriaMode == UiCriteriaMode.SITE){
                preference.setType(SITE_SEARCH_RESULT_SELECTED_COLUMN_PREFERENCE_TYPE);
             }

            // The value stores the column position, not the column name.
            preference.setKey(selectedColumns.get(i).getName());
            preference.setValue(String.valueOf(i));
            preferences.add(preference);
        }
    }

    /**
     * Adds two preferences. The sort column preference stores the column name as both its key and
     * its value. The sort order preference uses its type string as its key and holds the order
     * number. sortColumn must not be null.
     */
    private void addSortColumnPreferences(String currentUser, SearchPreferenceDisplayColumn sortColumn, int sortOrder, List<UserPreference> preferences, UiCriteriaMode criteriaMode){

        final UserPreference sortPreference = new UserPreference();
        sortPreference.setUserName(currentUser);
        sortPreference.setComponent("Content Management");
        if(criteriaMode == UiCriteriaMode.EPISODE){
            sortPreference.setType(SEARCH_RESULT_SORT_COLUMN_PREFERENCE_TYPE);
        }else if(criteriaMode == UiCriteriaMode.SERIES){
            sortPreference.setType(SERIES_SEARCH_RESULT_SORT_COLUMN_PREFERENCE_TYPE);
        }else if(criteriaMode == UiCriteriaMode.SITE){
            sortPreference.setType(SITE_SEARCH_RESULT_SORT_COLUMN_PREFERENCE_TYPE);
        }

        // Only the key of this preference is read back when the preferences are loaded.
        sortPreference.setKey(sortColumn.getName());
        sortPreference.setValue(sortColumn.getName());
        preferences.add(sortPreference);

        final UserPreference sortOrderPreference = new UserPreference();
        sortOrderPreference.setUserName(currentUser);
        sortOrderPreference.setComponent("Content Management");
        if(criteriaMode == UiCriteriaMode.EPISODE){
            sortOrderPreference.setType(SEARCH_RESULT_SORT_ORDER_PREFERENCE_TYPE);
            sortOrderPreference.setKey(SEARCH_RESULT_SORT_ORDER_PREFERENCE_TYPE);
        }else if(criteriaMode == UiCriteriaMode.SERIES){
            // The sort order key is the type string itself, because there is only one sort order
            // per mode.
            sortOrderPreference.setType(SERIES_SEARCH_RESULT_SORT_ORDER_PREFERENCE_TYPE);
            sortOrderPreference.setKey(SERIES_SEARCH_RESULT_SORT_ORDER_PREFERENCE_TYPE);
        }else if(criteriaMode == UiCriteriaMode.SITE){
            sortOrderPreference.setType(SITE_SEARCH_RESULT_SORT_ORDER_PREFERENCE_TYPE);
            sortOrderPreference.setKey(SITE_SEARCH_RESULT_SORT_ORDER_PREFERENCE_TYPE);
        }

        sortOrderPreference.setValue(String.valueOf(sortOrder));
        preferences.add(sortOrderPreference);
    }

    @Override
    @Transactional
    public SearchColumnPreference getSearchColumnPreferences(UiCriteriaMode criteriaMode){
        final IUserPreferenceManager userPreferenceManager = InjectionUtil.injectInstance("cms/UserPreferenceManager/local", IUserPreferenceManager.class);
        String selectedColumn;
        String selectedSortColumn;
        String selectedSortOrder;

        // A null mode throws here, because a switch on null throws. EPISODE and every unlisted
        // mode use the unprefixed types.
        switch(criteriaMode){

            case SERIES:
                selectedColumn = SERIES_SEARCH_RESULT_SELECTED_COLUMN_PREFERENCE_TYPE;
                selectedSortColumn = SERIES_SEARCH_RESULT_SORT_COLUMN_PREFERENCE_TYPE;
                selectedSortOrder = SERIES_SEARCH_RESULT_SORT_ORDER_PREFERENCE_TYPE;
                break;

            case SITE:
                selectedColumn = SITE_SEARCH_RESULT_SELECTED_COLUMN_PREFERENCE_TYPE;
                selectedSortColumn = SITE_SEARCH_RESULT_SORT_COLUMN_PREFERENCE_TYPE;
                selectedSortOrder = SITE_SEARCH_RESULT_SORT_ORDER_PREFERENCE_TYPE;
                break;

            case EPISODE:
            default:
                selectedColumn = SEARCH_RESULT_SELECTED_COLUMN_PREFERENCE_TYPE;
                selectedSortColumn = SEARCH_RESULT_SORT_COLUMN_PREFERENCE_TYPE;
                selectedSortOrder = SEARCH_RESULT_SORT_ORDER_PREFERENCE_TYPE;
                break;

        }
        List<UserPreference> selectedColumnPrefs = userPreferenceManager.getPreferences("Content Management", selectedColumn);
        List<UserPreference> sortColumnPrefs = userPreferenceManager.getPreferences("Content Management", selectedSortColumn);
        List<UserPreference> sortOrderColumnPrefs = userPreferenceManager.getPreferences("Content Management", selectedSortOrder);

        //create the selected columns list, fill it with empty objects and fill the columns in the right order.
        List<SearchPreferenceDisplayColumn> selectedColumns = new ArrayList<SearchPreferenceDisplayColumn>();
        // The list is first filled with placeholders so that each stored position can be set in
        // any order. For example, rows rating=1 and title=0 give [title, rating]. The positions
        // must be whole numbers from 0 to size-1; anything else throws. Duplicate positions leave
        // a placeholder behind.
        for(int i = 0; i < selectedColumnPrefs.size(); i++){
            selectedColumns.add(new SearchPreferenceDisplayColumn());
        }
        for(UserPreference pref : selectedColumnPrefs){
            int position = Integer.parseInt(pref.getValue());
            selectedColumns.set(position, new SearchPreferenceDisplayColumn(pref.getKey()));
        }

        SearchPreferenceDisplayColumn sortColumn = null;
        // A sort column is returned only when exactly one row is stored. No rows or several rows
        // give null.
        if((sortColumnPrefs != null) && (sortColumnPrefs.size() == 1)){
            sortColumn = new SearchPreferenceDisplayColumn(sortColumnPrefs.get(0).getKey());
        }

        // The sort order defaults to 0 unless exactly one row exists, and that row's value must
        // parse as an int.
        int sortOrder = 0;
        if((sortOrderColumnPrefs != null) && (sortOrderColumnPrefs.size() == 1)){
            sortOrder = Integer.parseInt(sortOrderColumnPrefs.get(0).getValue());
        }

        return new SearchColumnPreference(selectedColumns, sortColumn, sortOrder);
    }
}
