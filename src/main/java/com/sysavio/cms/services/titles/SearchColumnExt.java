package com.sysavio.cms.services.titles;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;

/**
 * The Class SearchColumnExt.
 */
public class SearchColumnExt extends SearchColumn {
  /**
   * Used as the JSON key when search rows are written. A null value marks the column as embedded
   * XML.
   */
  private String displayName;

  /**
   * Instantiates a new search column ext.
   *
   * @param sectionType the section type
   * @param fieldName the field name
   * @param fieldType the field type
   * @param dataType the data type
   * @param multiValue the multi value
   * @param dislpayName the dislpay name
   */
  public SearchColumnExt(String sectionType, String fieldName, FieldType fieldType, String dataType, boolean multiValue, String dislpayName) {
    super(sectionType, fieldName, fieldType, dataType, multiValue);
    setDisplayName(dislpayName);
  }

  
  
  /**
   * Gets the display name.
   *
   * @return the display name
   */
  public String getDisplayName() {
    return displayName;
  }


  /**
   * Sets the display name.
   *
   * @param displayName the new display name
   */
  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }


  /**
   * Checks if is embedded xml.
   *
   * @return true, if is embedded xml
   */
  public boolean isEmbeddedXml() {
    // Only null counts as embedded XML; any other value, including "", does not.
    if (displayName == null) {
      return true;
    }
    return false;
  }
}
