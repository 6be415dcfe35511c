/*
 * Builds one search-result table column from a UiColumn and picks, for each row, the view that
 * renders its cell. getView dispatches on the UiColumn's name: status, thumbnail and quick-info
 * columns get dedicated views, while any other column scans the record's fields for one whose
 * derived column name equals this column's name, then renders it as an id link or label, a
 * distribution or processing status view, or plain text. The panel given at construction supplies
 * the id link's target and click handling, and a null panel turns those links off.
 * getColumnCellStyle and getColumnWidth give per-column styling based on the same name and the
 * column's data type.
 */
package com.sysavio.cms.portal.content.client.tab.list.assettable;

import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.model.UISearchResultRec;
import com.sysavio.cms.portal.content.client.model.UiField;
import com.sysavio.cms.portal.content.client.tab.list.TitleListPanel;
import com.sysavio.cms.portal.content.client.title.view.thumbnail.TitleThumbnailWidget;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

/**
 * Custom column that represents a search result column, built from a UiColumn
 * 
 */
public class SearchResultTableColumn extends ColumnBase<String, TitleRecord> {
  
  private UiColumn uiColumn;
  private TitleListPanel panel;
  
  private static final String STYLE_THUMBNAIL_IMAGE = "content-TitleListPanel-thumbnailImage";
  private static final String ID_COL_WIDTH = "5%";
  private boolean linkEnabled = true;

  /**
   * Constructor
   * @param col - UiColumn representing a combination of asset type and field
   */
  public SearchResultTableColumn(UiColumn col, TitleListPanel panel) {
	  // The internal name becomes the column name that getView compares against each field's
	  // derived name, so the special checks below, which read the UiColumn's plain name, and the
	  // field lookup can key on different strings.
	  super(col.getInternalName(), col.getDisplayName());
	  this.uiColumn = col;
	  this.panel = panel;
	  // TitleHyperLinkView reads the panel for its href and click listener, so without a panel the
	  // id cells fall back to plain labels.
	  if (panel == null){
		  this.linkEnabled = false;  
	  }
  }

  @Override
  public View<String> getView(TitleRecord title) {
    String colValue;
    UISearchResultRec record = title.getTitle();
    
    // These three checks run before any field lookup, so these columns render even when the record
    // has no matching field.
    if (isStatusColumn(this.uiColumn)) {
      return new StatusView(title);
    } else if (isThumbnailColumn(this.uiColumn)) {
      return new ThumbnailView(title);
    } else if (isQuickInfoColumn(this.uiColumn)) {
      return new QuickInfoViewBuilder(title);
    } else {
      // The loop returns on the first field whose name, combined with its parent asset type,
      // equals this column's name, so later fields with the same derived name are ignored; with no
      // match it falls through to the error label.
      for (UiField field : record.getFields()) {
        String compareName = TableColumnNameHelper.getColumnName(field.getName(),field.getParentAssetType());
        colValue = field.getValue();
        
        if (compareName.equals(getName())) {
          // These comparisons ignore case, unlike the exact match just above and unlike
          // isIdColumn.
          if (getName().equalsIgnoreCase("id")) {
            if(this.linkEnabled){
              return new TitleHyperLinkView(record.getId());
            }else{
              return new LabelStringView(String.valueOf(record.getId()));
            }
          }else if (getName().equalsIgnoreCase("distributionStatus")) {
            // The distribution status view gets the record id as well as the field value, while
            // the processing status view gets only the value.
            return new DistributionStatusLinkView(record.getId(), field.getValue());
          }
          else if (getName().equalsIgnoreCase("processingStatus")) {
            return new ProcessingStatusView(field.getValue());
          } else{
            return new LabelStringView(colValue);
          }
        }
      }
    }
    	
    // return a default value if the column is not found.
    return new LabelStringView("ERROR: Value not available");
  }
  
  /**
   * Gets the column's UiColumn
   * @return UiColumn representing the column
   */
  public UiColumn getUiColumn() {
    return this.uiColumn;
  }
  /**
   * Sets the column's UiColumn
   * @param col - UiColumn representing the column
   */
  public void setUiColumn(UiColumn col) {
	  this.uiColumn = col;
  }

  /*
   * @return - true if the column is an UiColumn representing  status
   * @param col - UiColumn in question
   */
  public static boolean isStatusColumn(UiColumn col) {
    // The match is exact and case-sensitive, so a column named "Status" is not routed to
    // StatusView, although getColumnCellStyle would still give it the icon style if it is a STRING
    // or BOOLEAN column.
    return ("status").equals(col.getName());
  }

  public static boolean isThumbnailColumn(UiColumn col) {
    return ("thumbnail").equals(col.getName());
  }
  
  public static boolean isQuickInfoColumn(UiColumn col) {
    return ("quickInfo").equals(col.getName());
  }

  public static boolean isIdColumn(UiColumn col) {
    return ("id").equals(col.getName());
  }
  
  
  /**
   * Column Value Formatting Support
   * @return - Returns the style used for the displayed value based on the type
   */
  public String getColumnCellStyle() {
    // Thumbnail is checked before the data type, so it gets the icon style whatever its type.
    if (isThumbnailColumn(this.uiColumn)) {
    	return "nwt-TableColumnPanel-dataCell-icon";
    }

    String result = "nwt-TableColumnPanel-dataCell-general";
    // A null data type skips the switch and keeps the general style, as do any types not listed
    // below.
    if (null != this.uiColumn.getDataType()) {
      switch (this.uiColumn.getDataType()) {
	      case DATE:
	      case TIME:
	        result = "nwt-TableColumnPanel-dataCell-date";
	        break;
	      case FLOAT:
	      case INTEGER:
	        result = "nwt-TableColumnPanel-dataCell-numeric";
	        break;
	      case BOOLEAN:
	      case STRING:
              // Example: a STRING column named "status" in any case gets the icon style, while a
              // STRING column named "title" gets the text style.
              if (this.uiColumn.getName().equalsIgnoreCase("status")) {
                  result = "nwt-TableColumnPanel-dataCell-icon";
            } else {
            	result = "nwt-TableColumnPanel-dataCell-text";
            }
	        break;
	      default:
	        break;
	      }
    }
    return result;    
  }  
  
  /**
   * Provides the view of the thumbnail
   */
  private static class ThumbnailView implements View<String> {
    /**
     * Kept so that each call to getWidget can build a new thumbnail widget from the row's title
     * id.
     */
    TitleRecord record;
    
    public ThumbnailView(TitleRecord record) {
      this.record = record;
    }

    @Override
    public Widget getWidget() {
      TitleThumbnailWidget thumbnailWidget = new TitleThumbnailWidget();
      thumbnailWidget.addStyleName(STYLE_THUMBNAIL_IMAGE);
      thumbnailWidget.setInput(record.getTitle().getId(), null);
      return thumbnailWidget;
    }

    @Override
    public String getStyleName() {
      return null;
    }

    public void release() {
      // nothing 
    }
    
  }

  /**
   * Non-static so getWidget can read the enclosing column's panel; getView creates it only while
   * linkEnabled is true, which means the panel is not null.
   */
  private class TitleHyperLinkView implements View<String>{
    private long titleId;
    private final static String HREF_TITLE_ID = "#Content.Search.Id=";
    private final static String HREF_SERIES_TITLE_ID = "#Content.SeriesSearch.Id=";

    public TitleHyperLinkView(long titleId){
      this.titleId = titleId;
    }

    @Override
    public Widget getWidget() {
      // Example: title 42 in a series panel gives link text "42" and href
      // "#Content.SeriesSearch.Id=42", otherwise "#Content.Search.Id=42"; the click listener
      // receives the same id and the panel.
      String href = HREF_TITLE_ID;
      if(panel.isSeries()) {
         href = HREF_SERIES_TITLE_ID;
      }

      Anchor anchor = new Anchor(String.valueOf(titleId), (href + String.valueOf(titleId)));
      anchor.addClickHandler(new EditLinkListener(titleId, panel));
      return anchor;
  }

    @Override
    public String getStyleName() {
      return "table-data-link";
    }

    public void release() {
    	//nothing
    }
  }
  
  @Override
  public String getColumnWidth() {
    // Every column except the id column returns an empty width; the id column is fixed at 5%.
    String width =  "";    
    if (isIdColumn(this.uiColumn)) {
      width = ID_COL_WIDTH;
    }
    return width;
  }
}
