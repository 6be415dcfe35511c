/*
 * Serves the assets of one title list to the client. getAssets asks the asset info provider for
 * the list's asset maps and builds their asset fields. It then runs a paged title search over the
 * titles those maps point to and copies each title's field values onto the matching maps.
 * getFullAssetList loads three column tables, drops the thumbnail title column and calls
 * getAssets; when viewing is allowed it adds the key, the column sets, and the list and element
 * metadata as strings. A role check runs before any lookup and a partner check runs over the
 * finished result, and either one can turn the result into an empty list marked as not viewable.
 */
package com.sysavio.cms.portal.content.titlelist.server;

import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.TitleSearchResult.SearchRow;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListAssetMap;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListElementMetadata;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListMetadata;
import com.sysavio.cms.contentmgmt.titlelist.model.AssetListElementDataType;
import com.sysavio.cms.contentmgmt.titlelist.model.DataType;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager;
import com.sysavio.cms.portal.content.client.model.UiAsset;
import com.sysavio.cms.portal.content.client.model.UiField;
import com.sysavio.cms.portal.content.client.model.UiTable;
import com.sysavio.cms.portal.content.client.model.UiTitle;
import com.sysavio.cms.portal.content.server.SpecificationServiceImpl;
import com.sysavio.cms.portal.content.titlelist.client.model.UiAssetMap;
import com.sysavio.cms.portal.content.titlelist.client.model.UiDataType;
import com.sysavio.cms.portal.content.titlelist.client.model.UiMetadataField;
import com.sysavio.cms.portal.content.titlelist.client.model.UiTitleList;
import com.sysavio.cms.portal.content.titlelist.client.rpc.TitleListSearchService;
import com.sysavio.cms.portal.content.titlelist.client.tab.UiTitleListKey;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.IAssetInfoProvider;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.entities.AssetSearchInfo;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

@SuppressWarnings("serial")

public class TitleListSearchServiceImpl implements TitleListSearchService, NeptuneRemoteService {
  /**
   * Pattern used when a DATE metadata value of the list is turned into text for the client.
   */
  private static final String DATE_FORMAT = "yyyy-MM-dd";

  /**
   * The names of the column tables that getFullAssetList reads through SpecificationServiceImpl.
   */
  private static final String TITLELIST_TABLE_NAME = "titleListColumns";
  private static final String TITLE_TABLE_NAME = "titleListTitleColumns";
  private static final String ASSET_TABLE_NAME = "titleListAssetColumns";
  /**
   * Rows fetched per title search call. For example, 2500 matching titles take three calls,
   * starting at 0, 1000 and 2000.
   */
  private static final int PAGESIZE = 1000;

  /**
   * Static, so it is injected once and shared by every instance of the service.
   */
  private static IAssetInfoProvider assetInfoProvider = InjectionUtil.injectInstance(
      "cms/AssetInfoProviderProxy/local", IAssetInfoProvider.class);

  private static ITitleSearchService searchService = InjectionUtil.injectInstance(
      "cms/TitleSearchServiceProxy/local", ITitleSearchService.class);

  /**
   * Per-instance fields, so they are injected again each time the service is created.
   */
  private IAssetListManager assetListManager = InjectionUtil.injectInstance(
      "cms/AssetListManager/local", IAssetListManager.class);

  private IPartnerUserManager partnerUserManager = InjectionUtil.injectInstance(
      "PartnerServices/PartnerUserManager", IPartnerUserManager.class);

  /**
   * Compared ignoring case by filterThumbnailColumn.
   */
  private static final String THUMBNAIL_COLUMN_NAME = "Thumbnail";

  @Override
  public String getRelativePath() {
    return "service/content/titleListSearchService";
  }

  @Override
  public Class<?> getServiceImplementation() {
    return getClass();
  }

  @Override
  @Transactional
  public UiTitleList getAssets(Long assetListId, List<UiColumn> titleColumns, List<UiColumn> assetColumns)
      throws NeptuneException {
    // Without the view role nothing is looked up, and the caller gets a count of 0 and an empty
    // list marked as not viewable.
    if (!isViewAuthorized()) {
      UiTitleList emptyList = new UiTitleList(0, new ArrayList<UiAssetMap>());
      emptyList.setHasViewPermission(false);
      return emptyList;
    }
    List<UiAssetMap> uiAssetMaps = new ArrayList<UiAssetMap>();
    // Both column lists are converted in order. Title column i therefore lines up with value i of
    // each search row further down.
    List<SearchColumn> assetSearchCol = convertSearchColumns(assetColumns);
    List<SearchColumn> titleSearchCol = convertSearchColumns(titleColumns);
    // Yields one entry per asset map in the list. Each entry carries the asset's metadata keyed by
    // column name.
    List<AssetSearchInfo> assetSearchResults = assetInfoProvider.getTitleAssetInfo(assetListId, assetSearchCol);
    List<String> titleIds = new ArrayList<String>();
    for (AssetSearchInfo asi : assetSearchResults) {
      List<UiField> fields = new ArrayList<UiField>();
      // Only ASSET-typed columns become asset fields. Columns of any other type in assetColumns
      // are skipped here.
      for (UiColumn col : assetColumns) {
        if (col.getFieldType().equals(UIFieldType.ASSET)) {
          String xpath = col.getName();
          String displayName = col.getDisplayName();
          String value = asi.getMetaDataFields().get(col.getName());
          fields.add(new UiField(xpath, displayName, value));
        }
      }
      // The title starts out with only its id and partner id. Its fields are filled in after the
      // title search.
      uiAssetMaps.add(new UiAssetMap(asi.getAssetMapId(), asi.getTitleId(), asi.getTitlePartnerId(), new UiAsset(asi
          .getAssetId(), asi.getAssetType(), fields)));
      // A title with several assets is added once for each of them, so the list can hold duplicate
      // ids.
      titleIds.add(String.valueOf(asi.getTitleId()));
    }

    // With no assets there is nothing to search for. The partner check is skipped too, since it
    // would have no asset map to reject.
    if (titleIds.isEmpty()) {
      return new UiTitleList(uiAssetMaps.size(), uiAssetMaps);
    }

    // Selects the PMM titles whose id is IN the collected ids, compared as integers.
    PredicateRightValue prv = new PredicateRightValue("id", "", FieldType.PMM_TITLE, titleIds, LogicalOperator.IN,
        "integer", false);
    ExpValue ev = new ExpValue(prv);

    PagingInfo pagingInfo = new PagingInfo();
    int pageStart = 0;
    pagingInfo.setStartIndex(pageStart);
    pagingInfo.setMaxRecordCount(PAGESIZE);

    TitleFilter titleFilter = new TitleFilter(ev);
    titleFilter.setPageInfo(pagingInfo);
    // The first page starts at index 0. Later pages are added onto this page's row list.
    TitleSearchResult result = searchService.getSearchResults(titleFilter, new ArrayList<Long>(), titleSearchCol);
    List<SearchRow> titleSearchResults = result.getRows();

    // fetch the remaining pages of matching titles
    while (result.hasMoreResults()) {
      // Only the start index moves, and the same filter is sent again until the service reports no
      // more results.
      pageStart = pageStart + PAGESIZE;
      pagingInfo.setStartIndex(pageStart);
      titleFilter.setPageInfo(pagingInfo);
      result = searchService.getSearchResults(titleFilter, new ArrayList<Long>(), titleSearchCol);
      titleSearchResults.addAll(result.getRows());
    }

    // Keyed by title id, so a row that repeats an id replaces the earlier one.
    Map<Long, UiTitle> uiTitles = new HashMap<Long, UiTitle>();
    for (SearchRow row : titleSearchResults) {
      List<UiField> fields = new ArrayList<UiField>();
      for (int i = 0; i < titleColumns.size(); i++) {
        UiColumn uiCol = titleColumns.get(i);
        // Position i works because titleSearchCol keeps the order of titleColumns.
        String value = row.getFirstValueAsString(i);
        // ASSET-typed title columns keep their section name in the field. Any other column is
        // built without one.
        if (uiCol.getFieldType().equals(UIFieldType.ASSET))
          fields.add(new UiField(uiCol.getName(), uiCol.getSectionName(), uiCol.getDisplayName(), value));
        else
          fields.add(new UiField(uiCol.getName(), uiCol.getDisplayName(), value));
      }
      uiTitles.put(row.getId(), new UiTitle(row.getId(), fields));
    }
    // The fetched field values replace the existing fields of each asset map's title, in place. A
    // map whose title came back from no search row keeps the fields it already had.
    for (UiAssetMap am : uiAssetMaps) {
      if (uiTitles.get(am.getTitleId()) != null) {
        am.getTitle().getFields().clear();
        am.getTitle().getFields().addAll(uiTitles.get(am.getTitleId()).getFields());
      }
    }
    UiTitleList uiTitleList = new UiTitleList(uiAssetMaps.size(), uiAssetMaps);
    // Any asset whose title belongs to a partner the user lacks hides the whole list rather than
    // just that asset.
    if (!userHasPermission(uiTitleList)) {
      UiTitleList emptyList = new UiTitleList(0, new ArrayList<UiAssetMap>());
      emptyList.setHasViewPermission(false);
      return emptyList;
    }
    return uiTitleList;
  }

  /**
   * Makes exactly one SearchColumn per UiColumn, in the same order. ASSET maps to FieldType.ASSET
   * and every other field type maps to PMM_TITLE. The data type is passed by its enum name.
   */
  public static List<SearchColumn> convertSearchColumns(List<UiColumn> uiColumns) {
    List<SearchColumn> result = new ArrayList<SearchColumn>();
    for (UiColumn uiCol : uiColumns) {
      FieldType fieldType = FieldType.PMM_TITLE;
      if (uiCol.getFieldType().equals(UIFieldType.ASSET))
        fieldType = FieldType.ASSET;
      result.add(new SearchColumn(uiCol.getSectionName(), uiCol.getName(), fieldType, uiCol.getDataType().name(),
          false));
    }

    return result;
  }

  @Override
  public UiTitleList getFullAssetList(Long assetListId) throws NeptuneException {
    // A new specification service is created on every call.
    SpecificationServiceImpl specService = new SpecificationServiceImpl();
    UiTable titleListTable = specService.getTable(TITLELIST_TABLE_NAME);
    UiTable titleTable = specService.getTable(TITLE_TABLE_NAME);
    UiTable assetTable = specService.getTable(ASSET_TABLE_NAME);
    // The list is loaded before the permission check, but its metadata is used only when viewing
    // is allowed.
    AssetList assetList = assetListManager.get(assetListId);

    List<UiColumn> titleColumns = titleTable.getColumns();
    // Runs before getAssets, so the title search never asks for the thumbnail column.
    filterThumbnailColumn(titleColumns);

    UiTitleList uiTitleList = getAssets(assetListId, titleColumns, assetTable.getColumns());

    // On denial getAssets has already returned an empty list. This branch resets the assets and
    // the flag once more.
    if (uiTitleList.hasViewPermission()) {
      uiTitleList.setKey(new UiTitleListKey(assetListId));
      uiTitleList.setTitleListColumns(titleListTable.getColumns());
      uiTitleList.setTitleColumns(titleTable.getColumns());
      uiTitleList.setAssetColumns(assetTable.getColumns());
      // List-level metadata is kept in the order of getListMetadata.
      uiTitleList.setMetadataFields(convertToUiMetadataFields(assetList.getListMetadata()));
      // Element metadata is matched to the returned asset maps by element id.
      createMetadataFieldsForUiAssetMaps(uiTitleList, assetList.getAssetsMap());
    } else {
      uiTitleList.setAssets(new ArrayList<UiAssetMap>());
      uiTitleList.setHasViewPermission(false);
    }

    return uiTitleList;
  }

  private boolean isViewAuthorized() {
    // Needs the AssetListManagement_View permission.
    return NeptuneAuthorizationManager.hasPermission(new String[] {"AssetListManagement_View"});
  }

  /**
   * A self partner user always passes. For anyone else, every title must have no partner or belong
   * to one of the user's partners. For example, with partners 3 and 7, titles owned by 3, none and
   * 5 fail at the third title.
   */
  private boolean userHasPermission(UiTitleList uiTitleList) {
    boolean hasPermission = true;
    if (!partnerUserManager.isSelfPartnerUser()) {
      for (UiAssetMap uiAssetMap : uiTitleList.getAssets()) {
        boolean foundPartner = false;
        // The partners are fetched again for every asset map.
        for (Partner partner : partnerUserManager.getPartnersByCurrentUser()) {
          if (uiAssetMap.getTitle().getPartnerId() == null
              || uiAssetMap.getTitle().getPartnerId().equals(partner.getId())) {
            foundPartner = true;
            break;
          }
        }
        if (!foundPartner) {
          hasPermission = false;
          break;
        }
      }
    }
    return hasPermission;
  }

  /**
   * A stored map with no counterpart in the result is skipped. Otherwise its element metadata is
   * appended to that result entry.
   */
  private void createMetadataFieldsForUiAssetMaps(UiTitleList uiTitleList, List<AssetListAssetMap> assetsMap) {
    for (AssetListAssetMap assetListAssetMap : assetsMap) {

      UiAssetMap uiAssetMap = findUiAssetMap(uiTitleList.getAssets(), assetListAssetMap);

      if (uiAssetMap != null) {
        for (AssetListElementMetadata alem : assetListAssetMap.getListElementMetadata()) {
          UiMetadataField metadataField = new UiMetadataField();
          metadataField.setName(alem.getName());
          setUiMetadataTypeAndValueFromElementMetadata(metadataField, alem);
          uiAssetMap.getMetadataFields().add(metadataField);
        }
      }
    }
  }

  /**
   * Returns the first result entry whose id equals the stored map's id, or null when none does.
   * Each call scans the whole list.
   */
  private UiAssetMap findUiAssetMap(List<UiAssetMap> assets, AssetListAssetMap assetListAssetMap) {
    UiAssetMap uiAssetMap = null;
    for (UiAssetMap assetMapTemp : assets) {
      if (assetListAssetMap.getId() == assetMapTemp.getId()) {
        uiAssetMap = assetMapTemp;
        break;
      }
    }
    return uiAssetMap;
  }

  private List<UiMetadataField> convertToUiMetadataFields(List<AssetListMetadata> listMetadata) {
    List<UiMetadataField> metadataFieldsList = new ArrayList<UiMetadataField>();
    for (AssetListMetadata metadata : listMetadata) {
      UiMetadataField metadataField = new UiMetadataField();
      metadataField.setName(metadata.getName());
      setUiMetadataTypeAndValueFromMetadata(metadataField, metadata);
      metadataFieldsList.add(metadataField);
    }
    return metadataFieldsList;
  }

  /**
   * Covers seven data types. Any other type leaves both the data type and the value unset.
   */
  private void setUiMetadataTypeAndValueFromMetadata(UiMetadataField metadataField, AssetListMetadata alMetadata) {
    if (alMetadata.getDataType().equals(DataType.BOOLEAN)) {
      metadataField.setDataType(UiDataType.BOOLEAN);
      metadataField.setValue(convertToString(alMetadata.getBooleanValue()));
    } else if (alMetadata.getDataType().equals(DataType.DATE)) {
      metadataField.setDataType(UiDataType.DATE);
      metadataField.setValue(convertToString(alMetadata.getDateValue()));
    } else if (alMetadata.getDataType().equals(DataType.FLOAT)) {
      metadataField.setDataType(UiDataType.FLOAT);
      metadataField.setValue(convertToString(alMetadata.getFloatValue()));
    } else if (alMetadata.getDataType().equals(DataType.IMAGE)) {
      metadataField.setDataType(UiDataType.IMAGE);
      byte[] data = alMetadata.getImageValue();
      // A null image leaves the value unset. Otherwise the bytes are sent as Base64 text.
      if (data != null) {
        metadataField.setValue(new String(new Base64().encode(data)));
      }
    } else if (alMetadata.getDataType().equals(DataType.INTEGER)) {
      metadataField.setDataType(UiDataType.INTEGER);
      metadataField.setValue(convertToString(alMetadata.getIntegerValue()));
    } else if (alMetadata.getDataType().equals(DataType.STRING)) {
      metadataField.setDataType(UiDataType.STRING);
      metadataField.setValue(alMetadata.getStringValue());
    } else if (alMetadata.getDataType().equals(DataType.TIME)) {
      metadataField.setDataType(UiDataType.TIME);
      metadataField.setValue(alMetadata.getTimeValue());
    }
  }

  /**
   * Element metadata is mapped only for IMAGE, STRING and INTEGER. Any other type leaves the field
   * without a type or value.
   */
  private void setUiMetadataTypeAndValueFromElementMetadata(UiMetadataField metadataField,
      AssetListElementMetadata alem) {
    if (alem.getDataType().equals(AssetListElementDataType.IMAGE)) {
      metadataField.setDataType(UiDataType.IMAGE);
      byte[] data = alem.getImageValue();
      if (data != null) {
        metadataField.setValue(new String(new Base64().encode(data)));
      }
    } else if (alem.getDataType().equals(AssetListElementDataType.STRING)) {
      metadataField.setDataType(UiDataType.STRING);
      metadataField.setValue(alem.getStringValue());
    } else if (alem.getDataType().equals(AssetListElementDataType.INTEGER)) {
      metadataField.setDataType(UiDataType.INTEGER);
      metadataField.setValue(convertToString(alem.getIntegerValue()));
    }
  }

  /**
   * Each convertToString overload returns null for a null input rather than the text "null".
   */
  private String convertToString(Long integerValue) {
    String value = null;
    if (integerValue != null) {
      value = integerValue.toString();
    }
    return value;
  }

  private String convertToString(Float floatValue) {
    String value = null;
    if (floatValue != null) {
      value = floatValue.toString();
    }
    return value;
  }

  private String convertToString(Date dateValue) {
    String format = DATE_FORMAT;
    String value = null;
    if (dateValue != null) {
      // SimpleDateFormat is not thread-safe, so a new formatter is made for each call and uses the
      // default time zone.
      DateFormat formatter = new SimpleDateFormat(format);
      value = formatter.format(dateValue);
    }
    return value;
  }

  private String convertToString(Boolean booleanValue) {
    String value = null;
    if (booleanValue != null) {
      value = booleanValue.toString();
    }
    return value;
  }

  /**
   * Removes only the first column whose name matches. Stopping right after the removal avoids
   * walking indices that have shifted.
   */
  private void filterThumbnailColumn(List<UiColumn> columns) {
    for (int i = 0; i < columns.size(); i++) {
      UiColumn column = columns.get(i);
      if (column.getName().equalsIgnoreCase(THUMBNAIL_COLUMN_NAME)) {
        columns.remove(column);
        break;
      }
    }
  }
}
