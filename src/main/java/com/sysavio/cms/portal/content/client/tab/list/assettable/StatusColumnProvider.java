package com.sysavio.cms.portal.content.client.tab.list.assettable;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.title.client.TitleConstants;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;

import java.util.ArrayList;
import java.util.List;

public class StatusColumnProvider {

  /**
   * Constants for {@value #MISSING_CONTENT} column.
   */
  public static String MISSING_CONTENT = "missingContent";
  /**
   * Constants for {@value #TITLE_STATUS} column.
   */
  public static String TITLE_STATUS = "status";

  /**
   * Custom Constants for displayText.
   *
   */
  private TitleConstants displayConstants = GWT.create(TitleConstants.class);

  /**
   * StatusColumnProvider static instance.
   */
  private static StatusColumnProvider _instance;

  /**
   * The constructor stores itself, so the instance made by the first getInstance call is returned
   * by every later call.
   */
  private StatusColumnProvider(){
      _instance = this;
  }
  
  /**
   * Returns the instance of StatusColumnProvider class.
   * @return
   */
  public static StatusColumnProvider getInstance(){
      if (null == _instance)
      {
          return new StatusColumnProvider();
  
      }else{
          return _instance;
      }
  }
  
  /**
   * Creates new {@List<UiColumn>} collection with {@link #getStatusColumns() }
   * and adds {@value #MISSING_CONTENT} field column definition which
   * will provide common interface for PMM and Offer field definitions.
   * @return {@List<UiColumn>}
   */
  public List<UiColumn> getColumns() {
      List<UiColumn> staticCols = new ArrayList<UiColumn>();
      
      // The status column comes first and missing content second in the returned list.
      staticCols.add(this.getStatusColumns());
      UiColumn missingContentCol = new UiColumn();
      missingContentCol.setName(MISSING_CONTENT);
      missingContentCol.setFieldType(UIFieldType.PMM_TITLE);
      missingContentCol.setDataType(UiColumn.DataType.STRING);
      // Missing content may hold several values, while the status column is single-valued.
      missingContentCol.setIsMultiValued(true);
      missingContentCol.setDisplayName(this.displayConstants.missingContent());
      
      staticCols.add(missingContentCol);
      
      return staticCols;
  }


  /**
   * Creates the custom status column definition for search results.
   * <br/>The column has internal name defined as {@value #TITLE_STATUS}, see {UiColumn}.
   *
   * @return {UiColumn} representing the status column
   */
  public UiColumn getStatusColumns() {
      UiColumn statusCol = new UiColumn();
      statusCol.setName(TITLE_STATUS);
      statusCol.setFieldType(UIFieldType.PMM_TITLE);
      statusCol.setDataType(UiColumn.DataType.STRING);
      statusCol.setIsMultiValued(false);
      statusCol.setDisplayName(this.displayConstants.titleStatus());
      
      return statusCol;
  }
}
