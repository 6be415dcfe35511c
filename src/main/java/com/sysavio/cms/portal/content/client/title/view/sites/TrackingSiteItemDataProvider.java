package com.sysavio.cms.portal.content.client.title.view.sites;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.model.sites.UITitleSites;
import com.sysavio.cms.portal.content.client.title.model.sites.UITrackingSiteItem;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;
import com.sysavio.cms.portal.ui.title.client.view.bundle.TitleClientBundle;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A data provider that loads Tracking Sites of Title.
 *
 */
class TrackingSiteItemDataProvider implements DataProvider<UITrackingSiteItem, TrackingSiteItemRecord> {
	private TitleViewMessages messages;
	private List<Column<?, TrackingSiteItemRecord>> columns;
	private SitesPanel parent;
	private PageFeature parentPageFeature;
	private TitleClientBundle bundle = new TitleClientBundle();
	public static final String TRACKING_SITE_COLUMN_NAME = "trackingSiteName";
	public static final String TITLE_ID_COLUMN_NAME = "titleId";
	public static final String STATUS_COLUMN_NAME = "status";
	public static final String DISTRIBUTION_SITE_COLUMN_NAME = "distributionSiteName";
	private static final String STYLE_ICON = "content-TitleOverviewWidget-icon";
	private static String HREF_TITLE_ID = "Content.Search.Id=";
	private static String HREF_SITE_ID = "Sites.View?id=";

	/**
	 * TrackingSiteItemDataProvider constructor - constructs a data provider for Tracking Site Item data table
	 * @param parent - the parent panel
	 */
	public TrackingSiteItemDataProvider(SitesPanel parent) {
		this.parent = parent;
		messages = GWT.create(TitleViewMessages.class);
		initializeColumns();
	}

	/**
	 * Method to initialize Tracking Site Items data table columns
	 */
	private void initializeColumns() {
		columns = new ArrayList<Column<?, TrackingSiteItemRecord>>();

		columns.add(prepareTrackingStatusColumn());
		columns.add(prepareTrackingSiteColumn());
		columns.add(prepareTitleIdColumn());
		columns.add(prepareDistributionSiteColumn());
	}

	/**
	 * Method used to get columns from table
	 * @return a list of Tracking Site Item columns
	 */
	@Override
	public List<Column<?, TrackingSiteItemRecord>> getColumns() {
		return columns;
	}

	/**
	 * Method to prepare Tracking Sites Status Column
	 * @return A Column of type String and type TrackingSiteItemRecord
	 */
	private Column<String, TrackingSiteItemRecord> prepareTrackingStatusColumn() {
	    ColumnBase<String, TrackingSiteItemRecord> column = null;
	    String displayName = messages.trackingSitesTableStatusColumn();		

	    column =  new ColumnBase<String, TrackingSiteItemRecord>(STATUS_COLUMN_NAME, displayName) {

		    @Override
		    public View<String> getView(final TrackingSiteItemRecord record) {

		    	return new View<String>() {

			        @Override
			        public Widget getWidget() {
			        	String status = getStatusValue(record.getTrackingSiteItem());
				        ImageWidget statusImage = getTrackingStatusImage(status);
				        return statusImage;
			        }

			        @Override
			        public void release() {
			        }

			        @Override
			        public String getStyleName() {
			        	return "";
			        }
		    	};
		    }		    
	    };
	    column.setCellStyle("nwt-TableColumnPanel-dataCell-icon");
		return column;
	}

	/**
	 * Method to prepare Tracking Site Column
	 * @return A Column of type String and type TrackingSiteItemRecord
	 */
	private Column<String, TrackingSiteItemRecord> prepareTrackingSiteColumn() {
	    ColumnBase<String, TrackingSiteItemRecord> column = null;
	    String displayName = messages.trackingSitesTableNameColumn();	    
		
	    column = new ColumnBase<String, TrackingSiteItemRecord>(TRACKING_SITE_COLUMN_NAME, displayName) {
		    
            @Override
		    public View<String> getView(final TrackingSiteItemRecord record) {
		    	
		    	return new View<String>() {

			        @Override
			        public Widget getWidget() {
				        String trackingSite = getTrackingSiteValue(record.getTrackingSiteItem());		
				        String trackingSiteId = getTrackingSiteIdValue(record.getTrackingSiteItem());
				        HyperlinkWidget anchor = new HyperlinkWidget(trackingSite, HREF_SITE_ID + trackingSiteId);

				        return anchor;
			        }

			        @Override
			        public void release() {
			        }

			        @Override
			        public String getStyleName() {
			        	return "table-data-link";
			        }			        
		    	};
		    }		    
	    };
	    column.setCellStyle("nwt-TableColumnPanel-dataCell-text");
		return column;
	}	

	/**
	 * Method to prepare Title Id Column
	 * @return A Column of type String and type TrackingSiteItemRecord
	 */	
	private Column<String, TrackingSiteItemRecord> prepareTitleIdColumn() {
	    ColumnBase<String, TrackingSiteItemRecord> column = null;
	    String displayName = messages.trackingSitesTableTitleIdColumn();
		
	    column = new ColumnBase<String, TrackingSiteItemRecord>(TITLE_ID_COLUMN_NAME, displayName) {
		    
            @Override
		    public View<String> getView(final TrackingSiteItemRecord record) {

		    	return new View<String>() {

			        @Override
			        public Widget getWidget() {
				        String titleId = getTitleIdValue(record.getTrackingSiteItem());
				        HyperlinkWidget titleLink = new HyperlinkWidget(titleId, HREF_TITLE_ID + titleId);
				        return titleLink;
			        }

			        @Override
			        public void release() {
			        }

			        @Override
			        public String getStyleName() {
			        	return "table-data-link";
			        }			        
		    	};
		    }		    
	    };
	    column.setCellStyle("nwt-TableColumnPanel-dataCell-text");
		return column;
	}	

	/**
	 * Method to prepare Parent Name Column
	 * @return A Column of type String and type TrackingSiteItemRecord
	 */	
	private Column<String, TrackingSiteItemRecord> prepareDistributionSiteColumn() {
	    ColumnBase<String, TrackingSiteItemRecord> column = null;
	    String displayName = messages.trackingSitesTableParentNameColumn();
		
	    column = new ColumnBase<String, TrackingSiteItemRecord>(DISTRIBUTION_SITE_COLUMN_NAME, displayName) {
		    
            @Override
		    public View<String> getView(final TrackingSiteItemRecord record) {
		    	return new View<String>() {

			        @Override
			        public Widget getWidget() {
				        String distributionSite = getDistributionSiteValue(record.getTrackingSiteItem());
				        String distributionSiteId = getDistributionSiteIdValue(record.getTrackingSiteItem());
				        HyperlinkWidget siteLink = new HyperlinkWidget(distributionSite, HREF_SITE_ID + distributionSiteId);

				        return siteLink;
			        }

			        @Override
			        public void release() {
			        }

			        @Override
			        public String getStyleName() {
			        	return "table-data-link";
			        }
		    	};
		    }		    
	    };
	    column.setCellStyle("nwt-TableColumnPanel-dataCell-text");
		return column;
	}	
	
	/**
	 * Wraps the given key in a record and returns it to the callback.
	 */
	@Override
	public void getRecord(UITrackingSiteItem key, AsyncCallback<TrackingSiteItemRecord> callback) {
		callback.onSuccess(new TrackingSiteItemRecord(key));
	}

	/**
	 * Gets a page of tracking site records from the title sites of the parent panel
	 * 
	 * @param callback - the callback to return the list of records too.
	 */
	public void getRecords(AsyncCallback<List<TrackingSiteItemRecord>> callback) {
		int length = getParentPageFeature().getPageSize();
		int start = (getParentPageFeature().getPageNumber() - 1) * length;
		String selectedDistributionSite = parent.getSelectedDistributionSiteInFilter();
		
		UITitleSites result = parent.getUITitleSites();
		int recCount = result.getTotalTrackingSites(selectedDistributionSite);
		getParentPageFeature().setRecordCount(recCount);
		List<UITrackingSiteItem> trackingSiteItemList = result.getPagedTrackingSiteItems(selectedDistributionSite, start, length);
		List<TrackingSiteItemRecord> records = new ArrayList<TrackingSiteItemRecord>();
		for (UITrackingSiteItem trackingSiteItem : trackingSiteItemList) {
			records.add(new TrackingSiteItemRecord(trackingSiteItem));
		}
		
		callback.onSuccess(records);
	}
	
	/**
	 * Gets the page feature of the parent table
	 */
	public PageFeature getParentPageFeature() {
		return parentPageFeature;
	}

	/**
	 * Sets the page feature of the parent table
	 * 
	 * @param feature
	 *            the page feature
	 */
	public void setParentPageFeature(PageFeature feature) {
		parentPageFeature = feature;
	}

	/**
	 * Initialize the data provider
	 * @param callback the callback to get notified that the initialize method has finished
	 */
	public void initialize(AsyncCallback<Void> callback) {
		callback.onSuccess(null);
	}

	/**
	 * Get select box enabled status
	 */
	public boolean isCheckboxEnabled() {
		return false;
	}

	/**
	 * Get record count enabled status
	 */
	public boolean isRecordCountEnabled() {
		return true;
	}

	/**
	 * Get Image for the status 
	 * @param status status of Title's Tracking in given Distribution Site
	 */	
	private ImageWidget getTrackingStatusImage(String status) {
		
		ImageWidget trackStatusImage = new ImageWidget();
		trackStatusImage.addStyleName(STYLE_ICON);
		bundle.updateTrackingStatusIcon(trackStatusImage, status);

		return trackStatusImage;
	}

	/**
	 * Get Tracking Site of the Title
	 * @param trackingSiteItem
	 */		
	private String getTrackingSiteValue(UITrackingSiteItem trackingSiteItem) {
		return trackingSiteItem.getName();
	}

	private String getTrackingSiteIdValue(UITrackingSiteItem trackingSiteItem) {
		return trackingSiteItem.getSiteId().toString();
	}

	/**
	 * Get Title Id of the Title
	 * @param trackingSiteItem
	 */	
	private String getTitleIdValue(UITrackingSiteItem trackingSiteItem) {
		return trackingSiteItem.getTitleId().toString();
	}	

	/**
	 * Get Status of the Title
	 * @param trackingSiteItem
	 */		
	private String getStatusValue(UITrackingSiteItem trackingSiteItem) {
		return trackingSiteItem.getStatus().toString();
	}	

	/**
	 * Get Parent Site Name of the Title
	 * @param trackingSiteItem
	 */		
	private String getDistributionSiteValue(UITrackingSiteItem trackingSiteItem) {
		return trackingSiteItem.getDistributionSite();
	}	

	private String getDistributionSiteIdValue(UITrackingSiteItem trackingSiteItem) {
		return trackingSiteItem.getDistributionSiteId().toString();
	}
}
