/*
 * Builds the modified-titles portlet data. It resolves the user's partner ids, searches master
 * titles sorted by last modified time, newest first, and converts each result row into a record
 * with status, a reformatted modification date and per-column metadata. The search columns are two
 * fixed title properties followed by columns from a configured table specification, and row fields
 * are read back by those same positions. The page size comes from a preference capped at ten.
 */
package com.sysavio.cms.portal.content.server.portlet.modified;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortOrder;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.portal.content.client.model.portlet.modified.ModifiedTitleRecord;
import com.sysavio.cms.portal.content.client.model.portlet.modified.ModifiedTitlesData;
import com.sysavio.cms.portal.content.client.model.portlet.modified.TitleMetadata;
import com.sysavio.cms.portal.content.client.portlet.modified.IModifiedTitlesListPortletService;
import com.sysavio.cms.portal.content.server.infoprovider.PreferenceProvider;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.ericsson.cms.search.TitleSearchResult;
import com.sysavio.cms.title.search.entities.UnauthorizedUserException;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.title.search.SearchPartnerProvider;
import com.sysavio.workflow.web.table.Column;
import com.sysavio.workflow.web.table.Table;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class ModifiedTitlesListPortletServiceImpl implements NeptuneRemoteService, IModifiedTitlesListPortletService {
  private static final Logger logger = Logger.getLogger(ModifiedTitlesListPortletServiceImpl.class);
  private ITitleSearchService searchService = InjectionUtil.injectInstance("cms/TitleSearchServiceProxy/local", ITitleSearchService.class);
  private IAssetSpecificationManager specManager =  InjectionUtil.injectInstance("cms/AssetSpecificationManager/local", IAssetSpecificationManager.class);
  /**
   * This is the start offset for the search page; no code here changes it, so the search always
   * begins at the first result.
   */
  private int startIndex = 0;
  private static final String DATE_FORMAT_KEY = "ContentComponent.portlets.dateFormat";
  private PreferenceProvider preferenceProvider=new PreferenceProvider();
  /**
   * Serves both as the upper bound and as the fallback for the configured title count.
   */
  private static final int DEFAULT_MAX_COUNT = 10;
  private static final String MAX_TITLE_COUNT = "ContentComponent.portlets.titlesModified.total";
  private static final String TABLE_NAME = "title.portlet.Metadata";
  private static final String TITLE_LAST_MODIFIED_PROPERTY = "lastModifiedTime";
  private static final String TITLE_STATUS_PROPERTY = "status";

  @Override
  public String getRelativePath() {
    return "service/content/portlet/IModifiedTitlesListPortletService";
  }

  @Override
  public Class<?> getServiceImplementation() {
    return this.getClass();
  }

  private int getStartIndex() {
    return startIndex;
  }

  @Override
  public ModifiedTitlesData getData() throws NeptuneException {
    NeptuneAuthorizationManager.isAuthorized("AssetManagement_View");
    String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
    List<Long> partnerIds;
    try {
      partnerIds = SearchPartnerProvider.getParnterIds(userName);
    } catch (UnauthorizedUserException e) {
      // A user whom the partner lookup rejects gets an empty portlet instead of an error.
      return new ModifiedTitlesData();
    }
    return buildPortletData(partnerIds);
  }

  /**
   * Reads the configured total and clamps it to the default. Zero, negative values and values
   * above 10 give 10. A missing or non-numeric value also gives 10, because the failed trim or
   * parse is caught. For example " 7 " gives 7 and "25" gives 10.
   */
  private int getMaxTitleCount() {
    final int max = DEFAULT_MAX_COUNT;
    PreferenceProvider reader = new PreferenceProvider();
    String countStr = reader.getInfo().get(MAX_TITLE_COUNT);
    try {
      int count = Integer.parseInt(countStr.trim());
      if (count <= 0 || count > max) {
        return max;
      }
      return count;
    }
    catch (Exception ex) {
      return max;
    }
  }

  /**
   * Each configured column's parameter becomes the field path and its title section the section
   * type. Columns whose sorting property is "metadata" are searched as asset fields, with the data
   * type looked up for the path; all others stay title fields typed as string.
   */
  private List<SearchColumn> getTableColumns() {
    List<SearchColumn> result = new ArrayList<SearchColumn>(); 
    Table table = specManager.getTableConfiguration(TABLE_NAME);
    List<Column> cols = table.getColumns();
    for (Column c : cols) {
      String xpath = c.getParameter();
      String assetType = c.getTitleSection();
      String dataType = "string";
      boolean isMetaData = c.getSortingProperty().equals("metadata");
      FieldType fieldType = FieldType.PMM_TITLE;
      if (isMetaData) {
        fieldType = FieldType.ASSET;
      }
      if (isMetaData) {
        dataType = DataTypeMappingReader.getInstance().determineDataType(xpath);
      }
      result.add(new SearchColumn(assetType, xpath, fieldType, dataType, false));
    }
    return result;
  }

  private ModifiedTitlesData buildPortletData(List<Long> partnerIds) {
    ModifiedTitlesData data = new ModifiedTitlesData();
    List<SearchColumn> searchColumns = getColumns();
    // The filter carries only sorting and paging and is switched to master criteria mode before
    // the search runs.
    TitleFilter tFilter = new TitleFilter(null, getSortInfo(), getPageInfo());
    tFilter.setCriteriaMode(CriteriaMode.MASTER);
    List<TitleSearchResult.SearchRow> searchRows = searchService.getSearchResults(tFilter, partnerIds, searchColumns).getRows();
    DateFormat uiDateFormat = preferenceProvider.getDateFormat(DATE_FORMAT_KEY);
    for (TitleSearchResult.SearchRow sr : searchRows) {
      long titleId = sr.getId();
      String status = (String) sr.getFields().get(0);
      String lastModifedDateServer = (String) sr.getFields().get(1);
      // The date stays "N/A" when the server value does not parse as yyyy-MM-dd HH:mm:ss or the UI
      // format cannot be applied; the failure is only logged as a warning.
      String lastModifedDateUI = "N/A";
      DateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      try {
        Date date = serverDateFormat.parse(lastModifedDateServer);
        lastModifedDateUI = uiDateFormat.format(date);
      }
      catch (Exception ex) {
        logger.warn(ex);
      }
      // fields 0 and 1 are status and last modified time; the rest are table columns
      List<TitleMetadata> titleMetaData = new ArrayList<TitleMetadata>(); 
      // Field i pairs with search column i because getColumns puts the same two fixed columns
      // first. With three table columns, a row has fields 0 to 4, and fields 2 to 4 pair with
      // columns 2 to 4.
      for (int i = 2; i < sr.getFields().size(); i++ ) {
        String value = (String) sr.getFields().get(i);
        String  assetType = searchColumns.get(i).getSectionType();
        String xpath = searchColumns.get(i).getFieldName();
        titleMetaData.add(new TitleMetadata(xpath, value, assetType));
      }
      ModifiedTitleRecord record = new ModifiedTitleRecord(titleId,
          titleMetaData, status, lastModifedDateUI);
      data.addRecord(record);
    }
    return data;
  }

  private List<SearchColumn> getColumns() {
    List<SearchColumn> results = new ArrayList<SearchColumn>();
    // Status and last modified time must stay at positions 0 and 1, since buildPortletData reads
    // them by those indexes and starts table metadata at 2.
    results.add(new SearchColumn("", TITLE_STATUS_PROPERTY, FieldType.PMM_TITLE, "string", false));
    results.add(new SearchColumn("", TITLE_LAST_MODIFIED_PROPERTY, FieldType.PMM_TITLE, "date", false));
    results.addAll(getTableColumns());
    return results;
  }

  private PagingInfo getPageInfo() {
    return new PagingInfo(getStartIndex(),getMaxTitleCount());
  }

  private SortingInfo getSortInfo() {
    // Newest changes come first, so the capped page holds the most recently modified titles.
    return new SortingInfo(TITLE_LAST_MODIFIED_PROPERTY, SortOrder.DESCENDING, null, FieldType.PMM_TITLE);
  }

}
