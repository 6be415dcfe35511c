/*
 * Answers title searches by building a TitleSearchQuery for a criteria mode, narrowing it by
 * partners, sites, site status and criteria, and turning it into SQL with positional parameters.
 * The SQL runs over the JDBC connection of the current Hibernate session through run and
 * statement. rows reads the title id from the first result column and each search column from the
 * next ones, and it runs a separate count only when a page size is set. Title entities are loaded
 * through HQL and put back in the order of the requested ids. Each call builds its own parameter
 * list, so the service keeps no state between calls.
 */
package com.sysavio.cms.title.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.TitleSearchResult.SearchRow;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.entities.FileSearchResult;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.metadatamanager.model.SeriesInfo;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.jdbc.Work;

/**
 * Title search over the titles the program stores (pmm_title with the metadata manager's
 * documents, see TitleSearchQuery), registered in the ServiceRegistry by
 * TitleSearchServiceActivator and reached through the EJB facade TitleSearchServiceProxy.
 * The list of ids that the result and count methods take beside a filter is the searching
 * user's partner ids (null or empty: every partner); the title-id lists of
 * getMasterTitleSearchResults and getTitleSearchResults are titles.
 */
public class TitleSearchService implements ITitleSearchService {

    /**
     * Used only by statement, which logs each SQL text with its parameters at debug level.
     */
    private static final Logger logger = Logger.getLogger(TitleSearchService.class);

    /**
     * The interface's fully qualified class name, which getServiceName returns.
     */
    public static final String SERVICE_NAME = ITitleSearchService.class.getName();

    /**
     * The metadata path that quickSearch matches the text against, under the PACKAGE or SERIES
     * document.
     */
    private static final String NAME_FIELD = "/Fields/Name";

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    /**
     * Does nothing, like stop: the service opens nothing it would later need to release.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public List<Title> search(ExpNode root) {
        // Searches every criteria mode and then loads the titles in the order of the ids found;
        // titles skips any id that has no Title row.
        return getTitles(getTitleIdsIncludeAllcopies(root));
    }

    @Override
    public TitleSearchResult getSearchResults(TitleFilter titleFilter, List<Long> partnerIds, List<SearchColumn> searchColumns) {
        // query takes the mode and sites from the filter, and a null filter gives an unnarrowed
        // master search; result then applies the filter's sort and page.
        return result(query(titleFilter).partners(partnerIds), titleFilter, searchColumns);
    }

    @Override
    @Deprecated
    public TitleSearchResult getMasterTitleSearchResults(List<Long> titleIds, List<SearchColumn> searchColumns) {
        return getTitleSearchResults(titleIds, searchColumns, CriteriaMode.MASTER);
    }

    /** The rows come in the order of the title ids given. */
    @Override
    public TitleSearchResult getTitleSearchResults(final List<Long> titleIds, List<SearchColumn> searchColumns, CriteriaMode searchType) {
        // With no sort and no paging, rows returns every match, and the count is the number of
        // rows read.
        TitleSearchResult result = rows(new TitleSearchQuery(searchType).titles(titleIds), columns(searchColumns), null, null);
        if (titleIds != null) {
            Collections.sort(result.getRows(), new Comparator<SearchRow>() {
                @Override
                public int compare(SearchRow one, SearchRow other) {
                    // Ranks each row by the position of its id in the caller's list. Example: for
                    // ids [7, 3, 5], rows 3, 5 and 7 get ranks 1, 2 and 0, so they come out in the
                    // order 7, 3, 5. Each indexOf scans the whole list.
                    return titleIds.indexOf(one.getId()) - titleIds.indexOf(other.getId());
                }
            });
        }
        return result;
    }

    /** Master, series and site titles where the criteria hold. */
    @Override
    public List<Long> getTitleIdsIncludeAllcopies(ExpNode expnode) {
        List<Long> ids = new ArrayList<Long>();
        // Runs one query for each CriteriaMode value and appends the ids in enum order.
        for (CriteriaMode mode : CriteriaMode.values()) {
            ids.addAll(ids(new TitleSearchQuery(mode).where(expnode)));
        }
        return ids;
    }

    @Override
    public boolean checkExistenceIncludeAllcopies(ExpNode expNode) {
        // Runs every mode's full search and only then tests whether any id came back.
        return !getTitleIdsIncludeAllcopies(expNode).isEmpty();
    }

    /** Master titles where the criteria hold. */
    @Override
    public List<Long> getTitleIds(ExpNode expNode) {
        return ids(new TitleSearchQuery(CriteriaMode.MASTER).where(expNode));
    }

    @Override
    public List<Title> getTitles(List<Long> titleIds) {
        return titles(titleIds);
    }

    /** The titles (not logically deleted) copied from the title. */
    @Override
    @Transactional
    @SuppressWarnings("unchecked")
    public List<Title> getTitleCopies(Long allcopiesId) {
        // The null test is needed because SQL treats null <> :deleted as unknown, so titles with
        // no status would drop out without it. The result is ordered by id.
        return HibernateContext.getContext().getCurrentSession()
                .createQuery("from Title t where t.originalId = :id and (t.status is null or t.status <> :deleted) order by t.id")
                .setParameter("id", allcopiesId).setParameter("deleted", TitleStatus.DELETED).list();
    }

    @Override
    public List<Long> getSiteTitleIds(ExpNode expNode, Collection<Integer> siteIds, SiteType siteType) {
        return ids(new TitleSearchQuery(CriteriaMode.SITE).sites(siteIds, siteType).where(expNode));
    }

    @Override
    public List<Title> getSiteTitle(ExpNode expNode, Collection<Integer> siteIds, SiteType siteType) {
        return getTitles(getSiteTitleIds(expNode, siteIds, siteType));
    }

    @Override
    public TitleSearchResult getSiteTitleIds(TitleFilter filter, List<SearchColumn> searchColumns, Collection<Integer> siteIds,
            SiteType siteType, List<Long> partnerIds) {
        // The partners and sites are set on the query before the criteria; with no filter, null
        // criteria are passed on.
        TitleSearchQuery query = new TitleSearchQuery(CriteriaMode.SITE).partners(partnerIds).sites(siteIds, siteType)
                .where(filter == null ? null : filter.getRootNode());
        return result(query, filter, searchColumns);
    }

    /** The master titles where the filter holds and their copies on the sites where it holds. */
    @Override
    public List<Long> geAllTitlesIds(TitleFilter filter, Collection<Integer> siteIds, SiteType siteType) {
        ExpNode criteria = filter == null ? null : filter.getRootNode();
        // getTitleIds returns a fresh list from ids, so appending the site ids to it is allowed.
        // Master ids come first.
        List<Long> ids = getTitleIds(criteria);
        ids.addAll(getSiteTitleIds(criteria, siteIds, siteType));
        return ids;
    }

    /** Site id to the number of the site copies there where the filter holds. */
    @Override
    @Transactional
    public Map<Long, Long> getCountBySite(TitleFilter filter, List<Long> partnerIds) {
        // countBySite fills this list while it builds the SQL, in placeholder order, so the SQL
        // must be built before the statement binds it.
        final List<Object> parameters = new ArrayList<Object>();
        final String sql = new TitleSearchQuery(CriteriaMode.SITE).partners(partnerIds)
                .where(filter == null ? null : filter.getRootNode()).countBySite(parameters);
        final Map<Long, Long> counts = new LinkedHashMap<Long, Long>();
        run(new Work() {
            @Override
            public void execute(Connection connection) throws SQLException {
                try (PreparedStatement statement = statement(connection, sql, parameters); ResultSet rows = statement.executeQuery()) {
                    while (rows.next()) {
                        // Column 1 is the site id and column 2 its count; the LinkedHashMap keeps
                        // the order of the SQL's rows.
                        counts.put(rows.getLong(1), rows.getLong(2));
                    }
                }
            }
        });
        return counts;
    }

    /** Titles whose name holds the text (any case), or whose id it is. */
    @Override
    public TitleSearchResult getTitlesQuickSearch(String quickSearchExpr, List<Long> partnerIds, PagingInfo pagingInfo,
            SortingInfo sortingInfo, List<SearchColumn> searchColumns, CriteriaMode criteriaMode) throws InvalidSrchException {
        // quickSearch throws InvalidSrchException on blank text before any SQL is built or run.
        TitleSearchQuery query = new TitleSearchQuery(criteriaMode).partners(partnerIds)
                .where(quickSearch(quickSearchExpr, criteriaMode));
        return rows(query, columns(searchColumns), sortingInfo, pagingInfo);
    }

    /** The quick search among the copies on a site, in a distribution status if one is given. */
    @Override
    public TitleSearchResult getTargetedTitlesQuickSearch(String quickSearchExpr, List<Long> partnerIds, PagingInfo pagingInfo,
            SortingInfo sortingInfo, List<SearchColumn> searchColumns, SiteType siteType, Integer siteId, Integer siteTitleStatus)
            throws InvalidSrchException {
        // A null siteId leaves the sites unnarrowed, and for a tracking site the status is dropped
        // so that only distribution copies are filtered by status.
        TitleSearchQuery query = new TitleSearchQuery(CriteriaMode.SITE).partners(partnerIds)
                .sites(siteId == null ? null : Collections.singletonList(siteId), siteType)
                .siteStatus(siteType == SiteType.TRACKING_SITE ? null : siteTitleStatus)
                .where(quickSearch(quickSearchExpr, CriteriaMode.SITE));
        return rows(query, columns(searchColumns), sortingInfo, pagingInfo);
    }

    @Override
    public TitleSearchResult getTitlesQuickSearchWithAdditionalFilters(String quickSearchExpr, TitleFilter filter,
            List<Long> partnerIds, List<SearchColumn> searchColumns) throws InvalidSrchException {
        // The quick search and the filter must both hold. The filter's root is added only when
        // present, and the filter itself must not be null because it is read here for its mode.
        ExpList criteria = new ExpList(ExpList.AND);
        criteria.addItem(quickSearch(quickSearchExpr, filter.getCriteriaMode()));
        if (filter.getRootNode() != null) {
            criteria.addItem(filter.getRootNode());
        }
        TitleSearchQuery query = new TitleSearchQuery(filter.getCriteriaMode()).partners(partnerIds).where(criteria);
        return rows(query, columns(searchColumns), filter.getSortInfo(), filter.hasPagingInfo() ? filter.getPageInfo() : null);
    }

    @Override
    @Transactional
    public long getTitleCount(TitleFilter filter, List<Long> partnerIds) {
        // Counts every match of the filter, with no sort and no paging.
        return count(query(filter).partners(partnerIds));
    }

    @Override
    public List<Long> getSiteTitleIdsfromES(ExpNode expNode, Collection<Integer> siteIds, SiteType siteType) {
        // Runs the same SQL search as getSiteTitleIds.
        return getSiteTitleIds(expNode, siteIds, siteType);
    }

    @Override
    public List<Long> getMasterTitleIdsFromES(ExpNode expNode) {
        return getTitleIds(expNode);
    }

    /** No caller in the program; titles keep no geo farm. */
    @Override
    public List<Long> getMasterTitleIdsFromES(ExpNode expNode, Integer geoFarmId) {
        throw new UnsupportedOperationException("Titles are not kept per geo farm");
    }

    /** No caller in the program; titles keep no geo farm. */
    @Override
    public List<Long> getSiteTitleIdsfromES(ExpNode expNode, Collection<Integer> siteIds, SiteType siteType, Integer geoFarmId) {
        throw new UnsupportedOperationException("Titles are not kept per geo farm");
    }

    /** No caller in the program. */
    @Override
    public List<FileSearchResult> findAssetWithFileName(String fileName, String fileDir) {
        throw new UnsupportedOperationException("findAssetWithFileName has no caller");
    }

    /** No caller in the program. */
    @Override
    public List<String> findFieldMatchingCriteria(SearchColumn searchColumn, ExpNode expNode) {
        throw new UnsupportedOperationException("findFieldMatchingCriteria has no caller");
    }

    /** No caller in the program. */
    @Override
    public List<SeriesInfo> getSeriesInfos(ExpNode expNode) {
        throw new UnsupportedOperationException("getSeriesInfos has no caller");
    }

    /** No caller in the program. */
    @Override
    public boolean isSharedFilePathAllcopies(String titleFilePath, Long titleId, CriteriaMode accessType) {
        throw new UnsupportedOperationException("isSharedFilePathAllcopies has no caller");
    }

    /** No caller in the program. */
    @Override
    public boolean isSharedFilePathAllcopies(String titleFilePath, Long titleId) {
        throw new UnsupportedOperationException("isSharedFilePathAllcopies has no caller");
    }

    private static TitleSearchQuery query(TitleFilter filter) {
        if (filter == null) {
            return new TitleSearchQuery(CriteriaMode.MASTER);
        }
        // the filter's sites narrow a search of site copies; none (an empty list): every site
        Collection<Integer> sites = filter.getFilterSiteIds();
        // Sites narrow the search only in SITE mode and only when the list has entries; any other
        // case passes null.
        boolean onSites = filter.getCriteriaMode() == CriteriaMode.SITE && sites != null && !sites.isEmpty();
        // The filter's sites are always treated as distribution sites.
        return new TitleSearchQuery(filter.getCriteriaMode()).sites(onSites ? sites : null, SiteType.DISTRIBUTION_SITE)
                .where(filter.getRootNode());
    }

    private static List<SearchColumn> columns(List<SearchColumn> columns) {
        // A null list becomes empty, so rows reads only the id column.
        return columns == null ? Collections.<SearchColumn> emptyList() : columns;
    }

    /** The name (PACKAGE or SERIES /Fields/Name) contains the text, any case; or the text is the title's id. */
    static ExpNode quickSearch(String text, CriteriaMode mode) throws InvalidSrchException {
        // Null or whitespace-only text is rejected before anything else happens.
        if (text == null || text.trim().isEmpty()) {
            throw new InvalidSrchException("A quick search needs a text to search for");
        }
        String value = text.trim();
        // SERIES mode matches the name in the SERIES document, and every other mode matches it in
        // the PACKAGE document.
        PredicateRightValue name = new PredicateRightValue(NAME_FIELD, mode == CriteriaMode.SERIES ? "SERIES" : "PACKAGE",
                FieldType.ASSET, Arrays.asList(value), LogicalOperator.CONTAINS, false);
        name.setIgnoreCase(true);
        ExpList criteria = new ExpList(ExpList.OR);
        criteria.addItem(new ExpValue(name));
        // From 1 to 18 digits always fits in a long, because the largest long has 19 digits.
        // Example: "12345" also matches the title with id 12345, while "abc" matches only by name.
        if (value.matches("\\d{1,18}")) {
            criteria.addItem(new ExpValue(new PredicateRightValue("id", "", FieldType.PMM_TITLE, Arrays.asList(value),
                    LogicalOperator.EQUAL, false)));
        }
        return criteria;
    }

    /** The rows of the filter's page with the filter's sort, and the count of all. */
    private TitleSearchResult result(TitleSearchQuery query, TitleFilter filter, List<SearchColumn> columns) {
        SortingInfo sort = filter == null ? null : filter.getSortInfo();
        // The page is applied only when the filter says it has paging information.
        PagingInfo paging = filter != null && filter.hasPagingInfo() ? filter.getPageInfo() : null;
        return rows(query, columns(columns), sort, paging);
    }

    @Transactional
    private TitleSearchResult rows(TitleSearchQuery query, final List<SearchColumn> columns, SortingInfo sort, PagingInfo paging) {
        final List<Object> parameters = new ArrayList<Object>();
        // select appends the bind values in placeholder order while it builds the SQL.
        final String sql = query.select(columns, sort, paging, parameters);
        final List<SearchRow> rows = new ArrayList<SearchRow>();
        run(new Work() {
            @Override
            public void execute(Connection connection) throws SQLException {
                try (PreparedStatement statement = statement(connection, sql, parameters); ResultSet result = statement.executeQuery()) {
                    while (result.next()) {
                        List<Object> fields = new ArrayList<Object>(columns.size());
                        for (int i = 0; i < columns.size(); i++) {
                            // JDBC columns start at 1 and column 1 is the id, so search column i
                            // is read from column i + 2. Example: for columns [A, B], A comes from
                            // column 2 and B from column 3.
                            fields.add(value(result.getObject(i + 2), columns.get(i)));
                        }
                        rows.add(new SearchRow(result.getLong(1), fields));
                    }
                }
            }
        });
        // The count query runs only when the page has a positive size; otherwise the number of
        // rows read is the total. Example: start 20, 10 rows read and a count of 35 give 30 < 35,
        // so more rows are reported. Without paging, start is 0 and the count equals the rows
        // read, so no more are reported.
        int start = paging != null && paging.getMaxRecordCount() > 0 ? Math.max(0, paging.getStartIndex()) : 0;
        long count = paging != null && paging.getMaxRecordCount() > 0 ? count(query) : rows.size();
        return new TitleSearchResult(rows, count, start + rows.size() < count);
    }

    /** A metadata field's values: all for a multi-valued column, else the first (or null). */
    private static Object value(Object value, SearchColumn column) throws SQLException {
        // Plain column values pass through unchanged; only SQL arrays are unpacked.
        if (!(value instanceof Array)) {
            return value;
        }
        // Copies the array's elements into a new list.
        List<Object> values = new ArrayList<Object>(Arrays.asList((Object[]) ((Array) value).getArray()));
        if (column.isMultiValued()) {
            return values;
        }
        // A single-valued column takes the first element, or null for an empty array.
        return values.isEmpty() ? null : values.get(0);
    }

    @Transactional
    private long count(TitleSearchQuery query) {
        final List<Object> parameters = new ArrayList<Object>();
        final String sql = query.count(parameters);
        // A one-element array so that the anonymous Work can store the result in it.
        final long[] count = new long[1];
        run(new Work() {
            @Override
            public void execute(Connection connection) throws SQLException {
                try (PreparedStatement statement = statement(connection, sql, parameters); ResultSet result = statement.executeQuery()) {
                    // The count query yields one row whose first column is the total.
                    result.next();
                    count[0] = result.getLong(1);
                }
            }
        });
        return count[0];
    }

    @Transactional
    private List<Long> ids(TitleSearchQuery query) {
        final List<Long> ids = new ArrayList<Long>();
        // No columns, sort or paging are given, so the ids come back in the SQL's row order.
        for (SearchRow row : rows(query, Collections.<SearchColumn> emptyList(), null, null).getRows()) {
            ids.add(row.getId());
        }
        return ids;
    }

    /** The titles in the order of the ids. */
    @Transactional
    @SuppressWarnings("unchecked")
    private List<Title> titles(List<Long> titleIds) {
        // Returns an empty list without querying, so the HQL never gets an empty IN list.
        if (titleIds == null || titleIds.isEmpty()) {
            return new ArrayList<Title>();
        }
        Map<Long, Title> byId = new HashMap<Long, Title>();
        for (Title title : (List<Title>) HibernateContext.getContext().getCurrentSession()
                .createQuery("from Title t where t.id in (:ids)").setParameterList("ids", titleIds).list()) {
            byId.put(title.getId(), title);
        }
        List<Title> titles = new ArrayList<Title>();
        // Follows the order of the given ids rather than the query's order. An id with no row is
        // skipped, and an id that appears twice adds the same title twice.
        for (Long id : titleIds) {
            if (byId.containsKey(id)) {
                titles.add(byId.get(id));
            }
        }
        return titles;
    }

    private static void run(Work work) {
        // doWork runs the JDBC work on the session's own connection, so it sees the current
        // transaction.
        HibernateContext.getContext().getCurrentSession().doWork(work);
    }

    private static PreparedStatement statement(Connection connection, String sql, List<Object> parameters) throws SQLException {
        logger.debug(sql + " " + parameters);
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < parameters.size(); i++) {
            // Binds the parameters in list order to placeholders 1 and up, and setObject infers
            // each SQL type from the Java value.
            statement.setObject(i + 1, parameters.get(i));
        }
        return statement;
    }
}
