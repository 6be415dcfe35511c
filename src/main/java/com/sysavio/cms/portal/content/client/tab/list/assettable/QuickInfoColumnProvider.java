package com.sysavio.cms.portal.content.client.tab.list.assettable;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns shown in the quick-info popup of a search result: the title status, and the
 * provider id and brief of the title asset.
 */
public class QuickInfoColumnProvider {
  public static final String TITLE_STATUS = "status";
  public static final String TITLE_ASSET_TYPE = "title";
  public static final String TITLE_PROVIDER_ID_XPATH = "providerId";
  public static final String TITLE_BRIEF_XPATH = "titleBrief";

  private static QuickInfoColumnProvider _instance;

  private QuickInfoColumnProvider() {
  }

  public static QuickInfoColumnProvider getInstance() {
      if (_instance == null) {
          _instance = new QuickInfoColumnProvider();
      }
      return _instance;
  }

  /**
   * The quick-info columns, in the order they are shown
   */
  public List<UiColumn> getFields() {
      List<UiColumn> cols = new ArrayList<UiColumn>();
      cols.add(createColumn(TITLE_STATUS, null, UIFieldType.PMM_TITLE));
      cols.add(createColumn(TITLE_PROVIDER_ID_XPATH, TITLE_ASSET_TYPE, UIFieldType.ASSET));
      cols.add(createColumn(TITLE_BRIEF_XPATH, TITLE_ASSET_TYPE, UIFieldType.ASSET));
      return cols;
  }

  /**
   * Hands the quick-info columns to the callback (they are fixed, so at once).
   */
  public void getColumns(AsyncCallback<List<UiColumn>> callback) {
      callback.onSuccess(getFields());
  }

  private UiColumn createColumn(String name, String sectionName, UIFieldType fieldType) {
      UiColumn col = new UiColumn();
      col.setName(name);
      col.setSectionName(sectionName);
      col.setFieldType(fieldType);
      col.setDataType(UiColumn.DataType.STRING);
      col.setIsMultiValued(false);
      col.setQuickInfoField(true);
      return col;
  }
}
