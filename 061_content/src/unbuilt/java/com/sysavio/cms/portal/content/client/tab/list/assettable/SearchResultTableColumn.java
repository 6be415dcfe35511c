/*
 * Defines one column of the title search-result table: it turns a TitleRecord into the cell view
 * the column needs and gives the cell's style and width. The status, thumbnail and quick-info
 * columns get dedicated views. Every other column finds the row's field whose computed name equals
 * this column's internal name and shows it as a label, as an edit link for id, or as a status
 * popup button for distributionStatus.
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

public class SearchResultTableColumn extends ColumnBase<String,TitleRecord>{
	private UiColumn uiColumn; // UI always know the column by the UI column object, which contains the "real" name of the column.
	private TitleListPanel panel;
	private static final String STYLE_THUMBNAIL_IMAGE = "content-TitleListPanel-thumbnailImage";
        private static final String ID_COL_WIDTH = "5%";
	
	public SearchResultTableColumn(UiColumn uiColumn, TitleListPanel panel) {
		// The internal name becomes getName(), which getView compares with each field's computed
		// column name; the display name is only the header text.
		super(uiColumn.getInternalName(), uiColumn.getDisplayName());
		this.uiColumn = uiColumn;
		this.panel = panel;
	}

	@Override
	public View<String> getView(TitleRecord rowValue) {
		UISearchResultRec t = rowValue.getTitle();
		// Special columns are recognized by uiColumn.getName(), checked in the order status,
		// thumbnail, quickInfo, before any field lookup.
		if (isStatusColumn(uiColumn)) {
			return new StatusView(rowValue);
		}else if (isThumbnailColumn(uiColumn)) {

			return new ThumbnailView(rowValue);
		}else if (isQuickInfoColumn(uiColumn)) {

			return new QuickInfoViewBuilder(rowValue);
		} else {
			for (UiField f : t.getFields()) {
				// The field name and its parent asset type together give the internal name to
				// compare; the first field that matches decides the view.
				String colInternalName=TableColumnNameHelper.getColumnName(f.getName(), f.getParentAssetType());				
				LabelStringView view = new LabelStringView(f.getValue());							
				if (colInternalName.equals(getName())) {
					// On a match, id gives a link to the title, distributionStatus gives the
					// status button fed with the field's value, and anything else shows the value
					// as a label. These checks ignore case.
					if (getName().equalsIgnoreCase("id"))
						return new TitleHyperLinkView(t.getId());	
					else if (getName().equalsIgnoreCase("distributionStatus")) {
						return new DistributionStatusLinkView(t.getId(), f.getValue());
					} else
						return (View) view;
				} 
			}
			return (View) new LabelStringView("ERROR: Value not available");
		}
	}

	public UiColumn getUiColumn() {
		return uiColumn;
	}
	
	public void setUiColumn(UiColumn uiColumn) {
		this.uiColumn = uiColumn;
	}
	
	public static boolean isStatusColumn(UiColumn column) {			
		return "status".equals(column.getName());
	}
	
	public static boolean isThumbnailColumn(UiColumn column) {			
		return "thumbnail".equals(column.getName());
	}

	public static boolean isQuickInfoColumn(UiColumn column) {			
		return "quickInfo".equals(column.getName());
	}
	
        public static boolean isIdColumn(UiColumn column) {			
		return "id".equals(column.getName());
	}
	
	/**
	 * Thumbnail cells use the icon style. Otherwise the data type picks the style: a STRING or
	 * BOOLEAN column named status gets icon and other such columns get text. INTEGER and FLOAT get
	 * numeric, DATE and TIME get date, and a null or any other type gets general.
	 */
	public String getColumnCellStyle() {						
		if (isThumbnailColumn(uiColumn)) {
			return "nwt-TableColumnPanel-dataCell-icon";
		} else {
			String style = "nwt-TableColumnPanel-dataCell-general";
			if (uiColumn.getDataType()!=null) {
				switch (uiColumn.getDataType()) {
					case BOOLEAN :
					case STRING :
						if (uiColumn.getName().equalsIgnoreCase("status"))
							style = "nwt-TableColumnPanel-dataCell-icon";
						else
							style = "nwt-TableColumnPanel-dataCell-text";
						break;
					case INTEGER :
					case FLOAT :
						style = "nwt-TableColumnPanel-dataCell-numeric";
						break;
					case DATE:
					case TIME:
						style = "nwt-TableColumnPanel-dataCell-date";
						break;
					default:
						break;
				}
			}
			return style;
		}
	}

		
	/**
	 * As a static class it reaches only the row it is given and the shared style constant, not the
	 * column's panel.
	 */
	private static class ThumbnailView implements View<String>
    {
    	TitleRecord rowValue;
    	public ThumbnailView(TitleRecord rowValue) {	
    		this.rowValue = rowValue;
    	}
    	
		@Override
		public Widget getWidget() {									
			TitleThumbnailWidget widget = new TitleThumbnailWidget();			
			widget.addStyleName(STYLE_THUMBNAIL_IMAGE);
			widget.setInput(rowValue.getTitle().getId(), null);		
			return widget;				
		}
    	
		public void release() {	
			
		}

		@Override
		public String getStyleName() {	
			return null;
		}
    }
    
    /**
     * Hmm, wonder if it would be better to build this into DataWidgets scheme
     * of things
     */
    @Override
    public String getColumnWidth() {
        // Only the id column gets a fixed 5% width; every other column gets an empty string.
        if (SearchResultTableColumn.isIdColumn(uiColumn)) {
        	return ID_COL_WIDTH;
        }
        
        return "";
    }

    private class TitleHyperLinkView implements View<String> {
		private long titleId;	
		private static final String HREF_TITLE_ID = "#Content.Search.Id=";
		private static final String HREF_SERIES_TITLE_ID = "#Content.SeriesSearch.Id=";
		
		public TitleHyperLinkView(long titleId) {
			super();
			this.titleId = titleId;
		}
		@Override
		public Widget getWidget() {		
				String href = HREF_TITLE_ID ;
				// The link prefix follows the panel: series panels point to the series search and
				// others to the title search. For example, id 42 on a non-series panel shows 42
				// linking to #Content.Search.Id=42.
				if (panel.isSeries())
					href = HREF_SERIES_TITLE_ID;
				
				Anchor anchor = new Anchor(String.valueOf(titleId), href+ String.valueOf(titleId)) ;
				anchor.addClickHandler((new EditLinkListener(titleId, panel)));
				return anchor;
		}
		
		public void release(){
		}
		
		@Override
		public String getStyleName() {
			return "table-data-link";
		}
	}

}
