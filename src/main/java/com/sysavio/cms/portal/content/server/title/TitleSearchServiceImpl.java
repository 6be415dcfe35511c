/*
 * Remote service behind the title search screen. It runs title searches limited to the current
 * user's partners, turns each result row into UI fields, lists the assets of one title, and hands
 * Excel exports and index settings to helper classes. getTitles picks one of three search calls
 * based on the kind of root node in the filter, converts columns with convertSearchColumns, and
 * then maps each row's values to the columns by position. getAssetInfo fetches asset details for a
 * title and keeps only assets that connect to the title through their owners. The back-end
 * services are looked up lazily and cached in instance fields, while the export service is a
 * single static instance.
 */
package com.sysavio.cms.portal.content.server.title;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.util.ElasticSearchSettingsUtil;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.ericsson.cms.sites.core.ISitesCacheService;
import com.sysavio.cms.portal.content.client.model.NoPartnersException;
import com.sysavio.cms.portal.content.client.model.UISearchResult;
import com.sysavio.cms.portal.content.client.model.UISearchResultRec;
import com.sysavio.cms.portal.content.client.model.UiAsset;
import com.sysavio.cms.portal.content.client.model.UiField;
import com.sysavio.cms.portal.content.client.model.UiInvalidQwikSrchException;
import com.sysavio.cms.portal.content.client.rpc.title.TitleSearchService;
import com.sysavio.cms.portal.content.client.title.model.sites.UISiteType;
import com.sysavio.cms.portal.content.server.search.export.TitleSearchExportService;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterQuickSearch;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterQuickSearchListNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.server.search.UiTitleFilterService;
import com.sysavio.cms.portal.ui.title.server.util.UiColumnValueHelper;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.entities.AssetSearchInfo;
import com.sysavio.cms.title.search.entities.UnauthorizedUserException;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.title.search.AssetInfoProvider;
import com.sysavio.watchpoint.pmm.title.search.SearchPartnerProvider;
import com.sysavio.watchpoint.pmm.title.search.TitleSearchWorkFactory;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJBException;

import org.apache.log4j.Logger;

/**
 * Neptune remote service for the TitleSearchService
 */
public class TitleSearchServiceImpl implements TitleSearchService, NeptuneRemoteService
{
    /**
     * The service fields below start null and are filled by the lazy getters further down.
     */
    private final static Logger logger = Logger.getLogger(TitleSearchServiceImpl.class);
    private ITitleSearchService searchService;
    private ISitesCacheService sitesCacheService;
    private IContentClassService contentClassService;
    private AssetInfoProvider assetInfoProvider;
    /**
     * One export service instance shared by all instances of this class.
     */
    private static TitleSearchExportService tses = TitleSearchExportService.getInstance();

    public String getRelativePath()
    {
        return "service/content/titleSearchService";
    }

    public Class<?> getServiceImplementation()
    {
        return this.getClass();
    }

    @Override
    public UISearchResult getTitles(UITitleFilter titleFilter, List<UiColumn> columns)
            throws NeptuneException
    {
        // The view permission check runs before the partner lookup and any search.
        NeptuneAuthorizationManager.isAuthorized(new String[] {"AssetManagement_View"});

        // Get partners for the current user; the search is restricted to them.
        final String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
        List<Long> partnerIds = null;
        try
        {
            // A user without partners gets NoPartnersException, so no search runs for them.
            partnerIds = SearchPartnerProvider.getParnterIds(userName);
        }
        catch (UnauthorizedUserException e)
        {
            logger.error(e);
            // If no partners then we cannot logically do any search
            throw new NoPartnersException();
        }

        // Convert UI columns to search columns
        final List<SearchColumn> searchColumns = convertSearchColumns(columns);

        // Post-process to obtain asset details.
        final List<UISearchResultRec> uiTitles = new ArrayList<UISearchResultRec>();

        TitleSearchResult searchResults = null;
        final UiTitleFilterService utfs = new UiTitleFilterService();

        // Check the filter to see if it's a quick search. If so, we'll process
        // differently from a criteria filter.
        if (titleFilter.getRootNode() instanceof UITitleFilterQuickSearch)
        {
            // Determine criteria mode
            CriteriaMode criteriaMode = CriteriaMode.MASTER;

            // Criteria modes other than SERIES and SITE keep the MASTER default.
            switch (titleFilter.getCriteriaMode())
            {
                case SERIES:
                    criteriaMode = CriteriaMode.SERIES;
                    break;
                case SITE:
                    criteriaMode = CriteriaMode.SITE;
                    break;
            }

            final String searchText
                    = ((UITitleFilterQuickSearch) titleFilter.getRootNode()).getSearchText();

            // Only the quick-search call receives paging and sorting as separate arguments, built
            // from the filter's page and sort info.
            final PagingInfo pagingInfo
                    = new PagingInfo(
                        titleFilter.getPageInfo().getStartIndex(),
                        titleFilter.getPageInfo().getMaxCount());

            final SortingInfo sInfo
                    = utfs.convertSortInfo(titleFilter.getSortInfo());

            try
            {
                // Any quick-search failure is logged and reported to the UI as
                // UiInvalidQwikSrchException with the original message.
                searchResults =
                        this.getSearchService().getTitlesQuickSearch(
                            searchText,
                            partnerIds,
                            pagingInfo,
                            sInfo,
                            searchColumns,
                            criteriaMode);

            }
            catch (Exception ex)
            {
                logger.error(ex);
                throw new UiInvalidQwikSrchException(ex.getMessage());
            }

        }
        else
        if (titleFilter.getRootNode() instanceof UITitleFilterQuickSearchListNode)
        {
            // Convert the filter to the format expected by the service.
            TitleFilter filter = new TitleFilter();
            // A list-node quick search combines the search text with the rest of the filter,
            // converted to a TitleFilter.
            utfs.convertTitleFilter(filter, titleFilter);

            final String searchText
                    = ((UITitleFilterQuickSearchListNode) titleFilter.getRootNode()).getSearchText();

            try
            {
                searchResults =
                        this.getSearchService().getTitlesQuickSearchWithAdditionalFilters(
                                searchText,
                                filter,
                                partnerIds,
                                searchColumns);

            }
            catch (Exception ex)
            {
                logger.error(ex);
                throw new UiInvalidQwikSrchException(ex.getMessage());
            }


        }
        else
        {
            // Convert the filter to the format expected by the service.
            TitleFilter filter = new TitleFilter();
            // Any other root node is treated as a full criteria filter.
            utfs.convertTitleFilter(filter, titleFilter);

            // Do the search
            try
            {
                searchResults = this.getSearchService().getSearchResults(
                            filter, partnerIds, searchColumns);
            }
            catch (EJBException ejbex)
            {
                logger.error(ejbex);
                // For an EJBException, the message of the wrapped cause is used when there is one,
                // else the exception's own message.
                throw new UiInvalidQwikSrchException(ejbex.getCause() != null ? ejbex.getCause().getMessage() : ejbex.getMessage());
            }
            catch (Exception ex)
            {
                logger.error(ex);
                throw new UiInvalidQwikSrchException(ex.getMessage());
            }
        }

        // The total count is narrowed to int when the UISearchResult is built.
        final long count = searchResults.getCount();
        Long offerContentClassId = null;
        try {
         // If the offer content class id cannot be read, it stays null and no row is flagged as an
         // offer.
         offerContentClassId = getContentClassService().getOfferContentClassId();
        } catch (ContentClassPersistenceException ex) {
          logger.error(ex);
        }
          for (final TitleSearchResult.SearchRow row : searchResults.getRows())
        {
            final List<UiField> fields = new ArrayList<UiField>();
            Long contentClassId = 0L;
            // Row values line up with columns by position: the i-th CSV value of a row belongs to
            // the i-th column, the same order used to build searchColumns.
            for (int i=0; i<columns.size(); i++)
            {
                final UiColumn uiCol = columns.get(i);
                final String value = UiColumnValueHelper.processColumnValue(uiCol.getDataType().toString(), row.getCSVs(i));

                if (uiCol.getFieldType().equals(UIFieldType.ASSET))
                {
                    fields.add(new UiField(uiCol.getName(), uiCol.getSectionName(), uiCol.getDisplayName(), value));
                }
                else if (uiCol.getFieldType().equals(UIFieldType.SITE) && "distributionSiteId".equals(uiCol.getName()))
                {
                          // A distributionSiteId site column yields two fields: SiteID with the
                          // raw id, and the column itself with the site name from the cache, which
                          // is null if the lookup fails.
                          final String siteName = getSiteName(value);
                          fields.add(new UiField("SiteID","SiteID",value));
                      fields.add(new UiField(uiCol.getName(), uiCol.getDisplayName(), siteName));
                }
                   else
                {
                    fields.add(new UiField(uiCol.getName(), uiCol.getDisplayName(), value));
                }

                // The contentClassId value must parse as a long; rows without this column keep 0.
                // For example, a row with content class 7 is an offer only when the offer class id
                // is also 7.
                if ("contentClassId".equals(uiCol.getName()))
                {
                    contentClassId = Long.parseLong(value);
                }
            }
            boolean isOffer = contentClassId.equals(offerContentClassId);
            UISearchResultRec uiObj =
                new UISearchResultRec(row.getId(), fields, isOffer);
            uiTitles.add(uiObj);
        }
        return new UISearchResult((int)count, uiTitles, searchResults.hasMoreResults());
    }

    /**
     * Parses value as an int site id and returns the cached site's name; any exception along the
     * way is logged and yields null.
     */
    private String getSiteName(final String value) {
         String siteName = null;
            try {
              siteName = this.getSiteCacheService().getSite(Integer.valueOf(value)).getName();
          }catch(final Exception e){
               logger.error("ERROR: " + e);
        }
             return siteName;
    }
    /**
     * Method to specially process columns used for site experience
     */
    public static List<SearchColumn> convertSearchColumns(List<UiColumn> uiColumns, int siteId)
    {
        final List<SearchColumn> result = new ArrayList<SearchColumn>();
        for (final UiColumn uiCol : uiColumns)
        {
            String colName = uiCol.getName();

            // A status update time column is mapped to the site-specific key
            if ("statusUpdateTime".equals(colName))
            {
                // The status update time is keyed per site, so this column name is replaced by the
                // key built from siteId; all other names pass through unchanged.
                colName = ElasticSearchUtil.createSiteStatusUpdatedTimeKey(siteId);
            }

            // FieldType.valueOf needs the UI field type's enum name to match a FieldType constant
            // exactly, else it throws IllegalArgumentException.
            SearchColumn sc = new SearchColumn(
                    uiCol.getSectionName(),
                    colName,
                    FieldType.valueOf(uiCol.getFieldType().name()),
                    uiCol.getDataType().name(),
                    uiCol.isMultiValued());

            if (uiCol.isQuickInfoField())
            {
                sc.setQuickInfoField(true);
            }

            result.add(sc);
        } // for
        return result;
    }

    /**
     * Same mapping as the site variant but without renaming; the output keeps the input order and
     * size.
     */
    public static List<SearchColumn>
    convertSearchColumns(List<UiColumn> uiColumns)
    {
        final List<SearchColumn> result = new ArrayList<SearchColumn>(uiColumns.size());
        for (final UiColumn uiCol : uiColumns)
        {

            SearchColumn sc = new SearchColumn(
                    uiCol.getSectionName(),
                    uiCol.getName(),
                    FieldType.valueOf(uiCol.getFieldType().name()),
                    uiCol.getDataType().name(),
                    uiCol.isMultiValued());

            if (uiCol.isQuickInfoField())
            {
                sc.setQuickInfoField(true);
            }
            result.add(sc);
        } // for
        return result;
    }

    @Override
    public String performExportToExcel(UITitleFilter titleFilter, List<UiColumn> columns)
            throws NeptuneException
    {
        // Delegates to the shared export service and returns its result unchanged.
        return tses.addEntryForTileSearch(titleFilter, columns);
    }


    @Override
    public String performExportSiteTitleToExcel (UITitleFilter titleFilter, List<UiColumn> columns,UISiteType siteType,Integer siteId,String siteStatus)
                    throws NeptuneException {
        // The site export also passes the site type, id and status through to the export service.
        return tses.addEntryForSiteTileSearch(titleFilter, columns, siteType, siteId, siteStatus);
      }
    @Override
    @Transactional
    public List<UiAsset> getAssetInfo(Long titleId, List<UiColumn> columns)
            throws NeptuneException
    {
        NeptuneAuthorizationManager.isAuthorized(new String[] {"AssetManagement_View"});
        final List<UiAsset> results = new ArrayList<UiAsset>();
        final List<SearchColumn> searchColumns = convertSearchColumns(columns);
        // Asset details come from the provider; filterDeletedAssets then drops any asset whose
        // chain of owners does not reach the title.
        List<AssetSearchInfo> searchResults = this.getAssetInfoProvider().getAssetInfo(titleId, searchColumns);
        searchResults = this.filterDeletedAssets(searchResults);
        for (AssetSearchInfo asi : searchResults)
        {
            final List<UiField> fields = new ArrayList<UiField>();
            // Only ASSET columns become fields; values are looked up by column name in the asset's
            // metadata map and are null when absent.
            for (UiColumn col : columns)
            {
                if (col.getFieldType().equals(UIFieldType.ASSET))
                {
                    final String xpath = col.getName();
                    final String displayName = col.getDisplayName();
                    final String value = asi.getMetaDataFields().get(col.getName());
                    fields.add(new UiField(xpath, displayName, value));
                }
            } // for
            results.add(new UiAsset(asi.getAssetId(), asi.getAssetType(), fields));
        } // for
        return results;
    } // getAssetInfo


    /**
     * Builds the kept list in passes until a pass adds nothing, so kept assets come out in the
     * order they were added. Example with input B(id 3, owner 2), A(2, owner 1), T(1, owner 0),
     * C(4, owner 9): pass one keeps T, pass two keeps A, pass three keeps B, and pass four adds
     * nothing, so C is dropped.
     */
    private List<AssetSearchInfo> filterDeletedAssets(List<AssetSearchInfo> asiList)
    {
        List<AssetSearchInfo> filteredAssets = new ArrayList<AssetSearchInfo>();
        List<AssetSearchInfo> asiTempList = new ArrayList<AssetSearchInfo>();
        asiTempList.addAll(asiList);

        // Keep only assets whose chain of owning assets reaches the title
        boolean added = true;
        // Each pass first removes already kept assets from the working copy, then keeps every
        // remaining asset whose owner is the title or a kept asset; an asset kept earlier in a
        // pass can already serve as parent for one later in the same pass.
        while (added)
        {
            added = false;
            for (AssetSearchInfo asi : filteredAssets)
            {
                asiTempList.remove(asi);
            }
            for (AssetSearchInfo asi : asiTempList)
            {
                if ( !filteredAssets.contains(asi) && hasParent(asi, filteredAssets))
                {
                    filteredAssets.add(asi);
                    added = true;
                }
            }
        }

        return filteredAssets;
    }


    /**
     * An owning asset id of 0 marks the title itself, which always counts as connected; any other
     * asset needs its owner among those already kept.
     */
    private boolean hasParent(AssetSearchInfo asi, List<AssetSearchInfo> filteredAssets)
    {
        boolean hasParent = false;

        if (asi.getOwningAssetId() == 0) // it is a title
        {
            hasParent = true;
        }
        else
        {
            for (AssetSearchInfo filteredAsi : filteredAssets)
            {
                if (asi.getOwningAssetId() == filteredAsi.getAssetId())
                {
                    hasParent = true;
                    break;
                }
            }
        }

        return hasParent;
    }


    /**
     * Each back-end service is injected by name on first use and kept in its field for later
     * calls.
     */
    private ITitleSearchService getSearchService()
    {
        if (searchService == null)
        {
            this.searchService = InjectionUtil.injectInstance("cms/TitleSearchServiceProxy/local", ITitleSearchService.class);
        }
        return searchService;
    }

    private ISitesCacheService getSiteCacheService()  {
       if(sitesCacheService == null ) {
          sitesCacheService = InjectionUtil.injectInstance("cms/cms_sites_impl/SitesCacheService",  ISitesCacheService.class);
           }
         return sitesCacheService;
       }

    private IContentClassService getContentClassService() {
        if (contentClassService == null) {
                contentClassService = InjectionUtil.injectInstance("cms/ContentClassService/local",  IContentClassService.class);
        }
        return contentClassService;
    }

    private AssetInfoProvider getAssetInfoProvider()
    {
        if (this.assetInfoProvider == null)
        {
            // The asset info provider comes from the factory rather than a name lookup, again only
            // on first use.
            this.assetInfoProvider = TitleSearchWorkFactory.createAssetInfoProvider();
        }
        return this.assetInfoProvider;
    }

    /**
     * <p>
     * Method is used to get max result window for a given index
     * </p>
     */
    @Override
    public Integer getMaxResultWindow(String indexName)
    {
        return ElasticSearchSettingsUtil.getIndexMaxResultWindow(indexName);
    }
}
