package com.sysavio.cms.portal.content.client.title.view.sites;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.model.sites.UIDistributionSiteItem;
import com.sysavio.cms.portal.content.client.title.model.sites.UITitleSites;
import com.sysavio.cms.portal.content.client.title.view.I18nTitleViewMessages;
import com.sysavio.cms.portal.content.client.util.StatusImageEditor;
import com.sysavio.cms.portal.ui.title.client.view.bundle.TitleClientBundle;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AnchorTokenizer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data provider for returning a list of DistributionSiteItemRecord for display in the
 * SitesPanel.
 *
 */
class DistributionSiteItemDataProvider implements DataProvider<UIDistributionSiteItem, DistributionSiteItemRecord> {

    private I18nTitleViewMessages messages;
    private List<Column< ?, DistributionSiteItemRecord>> columns;
    private SitesPanel parent;
    private TitleClientBundle bundle = new TitleClientBundle();
    public static final String DISTRIBUTION_SITE_COLUMN_NAME = "distributionSiteName";
    public static final String TITLE_ID_COLUMN_NAME = "titleId";
    public static final String STATUS_COLUMN_NAME = "status";
    public static final String DIFF_DISTRIBUTED_COLUMN_NAME = "differentFromDistributed";
    private static final String HREF_SITES_CONTENT_SEARCH = "Sites.ContentSearch.";
    private static final String HREF_SITE_ID = "Sites.View?id=";
    private static final String STYLE_ICON = "content-TitleOverviewWidget-icon";
    private static final String STYLE_ORIGINAL_DIFF_ICON = "content-TitleViewHeaderWidget-orginalCompareIcon";
    private static final String STYLE_ORIGINAL_DIFF_ICON_DIFFERENT = STYLE_ORIGINAL_DIFF_ICON + "-different";
    private static final String STYLE_SITE_DIFF_ICON = "content-TitleViewHeaderWidget-siteCompareIcon";
    private static final String STYLE_SITE_DIFF_ICON_DIFFERENT = STYLE_SITE_DIFF_ICON + "-different";
    private static final String STYLE_STATUS_TABLE = "content-DistributionSiteItem-statusTable";
    /**
     * Constructor
     */
    public DistributionSiteItemDataProvider(SitesPanel parent) {
        this.parent = parent;
        this.messages = new I18nTitleViewMessages();
        initializeColumns();
    }

    /**
     * Column order sets the table's left-to-right order: status icons, site link, title ID link.
     */
    private void initializeColumns() {
        columns = new ArrayList<Column< ?, DistributionSiteItemRecord>>();
        columns.add(prepareDistributionStatusColumn());
        columns.add(prepareDistributionSiteColumn());
        columns.add(prepareTitleIdColumn());
    }

    /**
     * Prepare the Distribution Status column. The view for this column consists of
     * three image widgets representing the distribution status of the item, whether
     * the master title is different than this distribution and whether other
     * distributions of the same title are different. When either difference is set to yes,
     * the image is clickable, showing the Compare view for the two items in
     * question.
     */
    private Column<String, DistributionSiteItemRecord> prepareDistributionStatusColumn() {
        String displayName = messages.distributionSitesTableStatusColumn();
        ColumnBase<String, DistributionSiteItemRecord> column = new ColumnBase<String, DistributionSiteItemRecord>(DIFF_DISTRIBUTED_COLUMN_NAME, displayName) {
            @Override
            public View<String> getView(final DistributionSiteItemRecord record) {
                // The status is read once, when the view is created, and must be non-null because
                // it is compared with equalsIgnoreCase below.
                final String status = getStatusValue(record.getDistSiteItem());
                return new View<String>() {

                    @Override
                    public String getStyleName() {
                        return STYLE_STATUS_TABLE;
                    }
                    @Override
                    public Widget getWidget() {
                        // wrap the status icon and hyperlink to Compare in a container
                        HorizontalContainer container = new HorizontalContainer();
                        ImageWidget statusImage = getDistributionStatusImage(status);
                        // The failure reason is attached only for a FAILED status, in any letter
                        // case.
                        if (status.equalsIgnoreCase("FAILED")){
                        	StatusImageEditor.setDistributionFailureReason(statusImage,record.getDistSiteItem().getStatusDetail(),record.getDistSiteItem().getFailureReason());
                        	 }
                        boolean isDifferentFromMaster = record.getDistSiteItem().getIsDifferentFromMaster();
                        // The offer flag only chooses between the offer and title icon sets.
                        // Whether an icon is clickable depends only on the difference flag.
                        boolean isOffer  = parent.getTab().getViewInput().isOffer();
                        final ImageWidget imagMasterDifferent = getIsMasterDifferentImage(isDifferentFromMaster, isOffer);
                        //click event to Compare view between this distributiion and the master title
                        if (isDifferentFromMaster){
                            imagMasterDifferent.addClickHandler(new ClickHandler() {
                                @Override
                                public void onClick(ClickEvent event) {
                                    // The master comparison uses the master title's ID and its
                                    // targeted version, not this item's own title ID.
                                    Long id = record.getDistSiteItem().getMasterTitleId();
                                    String version =  record.getDistSiteItem().getMasterTargetedVersion();
                                    parent.getTab().showMasterTitleComparison(id, version);
                                }
                           });
                        }
                        boolean isDifferentFromDistributed = record.getDistSiteItem().getIsDifferentFromDistributed();
                        final ImageWidget imagDistributedDifferent = getIsDistributedDifferentImage(isDifferentFromDistributed, isOffer);
                        //click event to Compare view between this distributiion and another distribution
                        if (isDifferentFromDistributed){
                            imagDistributedDifferent.addClickHandler(new ClickHandler() {
                                @Override
                                public void onClick(ClickEvent event) {
                                     // The distributed comparison uses this item's title ID with
                                     // its distributed version.
                                     Long id = record.getDistSiteItem().getTitleId();
                                     String version =  record.getDistSiteItem().getDistributedVersion();
                                     parent.getTab().showDistributedTitleComparison(id, version);
                                }
                           });
                        }

                        // Add order fixes the icon order within the cell: status, then master
                        // difference, then distributed difference.
                        container.add(statusImage);
                        container.add(imagMasterDifferent);
                        container.add(imagDistributedDifferent);
                        return container;
                    }

                    // There is nothing to free. Each getWidget call builds new widgets and keeps
                    // no reference to them.
                    public void release() {

                    }
                };
            }
        };
        column.setCellStyle("nwt-TableColumnPanel-dataCell-icon");
        return column;
    }

    /**
     * Prepare the Distribution Site hyperlink column. The hyperlink opens the View of the
     * site that the item is distributed to and the name of that site is the hyperlink text.
     * The site name and SiteId come from the distribution site item.
     */
    private Column<String, DistributionSiteItemRecord> prepareDistributionSiteColumn() {
        String displayName = messages.distributionSitesTableNameColumn();
        ColumnBase<String, DistributionSiteItemRecord> column = new ColumnBase<String, DistributionSiteItemRecord>(DISTRIBUTION_SITE_COLUMN_NAME, displayName) {
            @Override
            public View<String> getView(final DistributionSiteItemRecord record) {
                return new View<String>() {

                    @Override
                    public String getStyleName() {
                        return "table-data-link";
                    }

                    @Override
                    public Widget getWidget() {
                        String distributionSiteName = getDistributionSiteValue(record.getDistSiteItem());
                        String siteId = getSiteIdValue(record.getDistSiteItem());
                        // The link target is the prefix followed by the site ID, for example
                        // "Sites.View?id=42".
                        return new HyperlinkWidget(distributionSiteName, HREF_SITE_ID + siteId);
                    }

                    public void release() {
                        // intentionally does nothing
                    }
                };
            }

        };
        column.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        return column;
    }


    /**
     * Prepare the Title ID hyperlink column. The hyperlink opens the site content search
     *  with the column text as the search value.
     */
    private Column<String, DistributionSiteItemRecord> prepareTitleIdColumn() {
        String displayName = messages.distributionSitesTableTitleIdColumn();
        ColumnBase<String, DistributionSiteItemRecord> column = new ColumnBase<String, DistributionSiteItemRecord>(TITLE_ID_COLUMN_NAME, displayName) {
            @Override
            public View<String> getView(final DistributionSiteItemRecord record) {
                return new View<String>() {

                    @Override
                    public String getStyleName() {
                        return "table-data-link";
                    }

                    @Override
                    public Widget getWidget() {
                        String titleId = getTitleIdValue(record.getDistSiteItem());
                        // Capacity 2 matches the two tokens below. returnAnchor records the
                        // current history token so the search page has an anchor to return to.
                        Map<String, String> anchorTokens = new HashMap<String, String>(2);
                        anchorTokens.put("Id", titleId);
                        // The token is read when the cell widget is built, not when the link is
                        // clicked.
                        anchorTokens.put("returnAnchor", History.getToken());
                        String token = new AnchorTokenizer().buildAnchor(anchorTokens);
                        // The target is "Sites.ContentSearch." followed by the tokenizer's
                        // encoding of the Id and returnAnchor entries. The visible text is the
                        // bare title ID.
                        HyperlinkWidget anchor =new HyperlinkWidget(titleId, HREF_SITES_CONTENT_SEARCH + token);
                        anchor.setStyleName("table-data-link");
                        return anchor;
                    }

                    public void release() {
                        // intentionally does nothing
                    }
                };
            }
        };
        column.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        return column;
    }


    @Override
    public List<Column< ?, DistributionSiteItemRecord>> getColumns() {
        return columns;
    }

    @Override
    public void getRecord(UIDistributionSiteItem key, AsyncCallback<DistributionSiteItemRecord> callback) {
        // The key is wrapped as it is, with no lookup, so the record reflects whatever item the
        // caller passes in.
        callback.onSuccess(new DistributionSiteItemRecord(key));
    }

    @Override
    public void getRecords(final AsyncCallback<List<DistributionSiteItemRecord>> callback) {
        // Records come from the sites data the parent already holds, so the callback runs
        // synchronously. The parent's UITitleSites and its item list must be non-null.
        UITitleSites result = parent.getUITitleSites();
        List<DistributionSiteItemRecord> records = new ArrayList<DistributionSiteItemRecord>();
        for (UIDistributionSiteItem distSiteItem : result.getDistributionSiteItems()) {
            records.add(new DistributionSiteItemRecord(distSiteItem));
        }
        callback.onSuccess(records);
    }

    public void initialize(AsyncCallback<Void> callback) {
        callback.onSuccess(null);
    }

    @Override
    public boolean isCheckboxEnabled() {
        return false;
    }

    public boolean isRecordCountEnabled() {
        return true;
    }

    /**
    * Returns an ImageWidget that displays the master title difference icon.
    * @param isDiff Whether or not the master title is different.
    * @param isOffer If the Title is an offer
    * @return ImageWidget
    */
    private ImageWidget getIsMasterDifferentImage(boolean isDiff, boolean isOffer) {
        // The base icon style is always added, then exactly one variant: the "-different" style or
        // the plain one. The icon name is one of four, chosen by offer and difference.
        ImageWidget masterDifferenceImage = new ImageWidget();
        masterDifferenceImage.addStyleName(STYLE_ICON);
        if (isDiff) {
            masterDifferenceImage.addStyleName(STYLE_ORIGINAL_DIFF_ICON_DIFFERENT);
        } else {
            masterDifferenceImage.addStyleName(STYLE_ORIGINAL_DIFF_ICON);
        }

        String iconName;
        if (isOffer) {
            iconName = isDiff ? "originalOfferDifferent" : "originalOfferNotDifferent";
        } else {
            iconName = isDiff ? "originalTitleDifferent" : "originalTitleNotDifferent";
        }

        bundle.updateIcon(masterDifferenceImage, iconName);

        return masterDifferenceImage;
    }

    /**
     * Returns an ImageWidget that displays a distribution difference icon.
     * @param isDiff Whether or not the distributed title is different.
     * @param isOffer If the Title is an offer
     * @return ImageWidget
     */
     private ImageWidget getIsDistributedDifferentImage(boolean isDiff, boolean isOffer) {
         // Same scheme as the master icon, with the site-compare styles and the distributed icon
         // names.
         ImageWidget distributedDifferenceImage = new ImageWidget();
         distributedDifferenceImage.addStyleName(STYLE_ICON);

         if (isDiff) {
             distributedDifferenceImage.addStyleName(STYLE_SITE_DIFF_ICON_DIFFERENT);
         } else {
             distributedDifferenceImage.addStyleName(STYLE_SITE_DIFF_ICON);
         }
         String iconName;
         if (isOffer) {
             iconName = isDiff ? "distributedOfferDifferent" : "distributedOfferNotDifferent";
         } else {
             iconName = isDiff ? "distributedTitleDifferent" : "distributedTitleNotDifferent";
         }
         bundle.updateIcon(distributedDifferenceImage, iconName);
         return distributedDifferenceImage;
     }

     /**
     * Returns an ImageWidget that displays a distribution status icon.
     * @param status The distribution status.
     * @return ImageWidget
     */
     private ImageWidget getDistributionStatusImage(String status) {
        ImageWidget distStatusImage = new ImageWidget();
        distStatusImage.addStyleName(STYLE_ICON);
        bundle.updateDistributionStatusIcon(distStatusImage, status);
         return distStatusImage;
     }


    /**
     * Method for getting a site name value using a reference to a distributionsiteitem record
     * @param distSiteItem UIDistributionSiteItem
     * @return String
     */
    private String getDistributionSiteValue(UIDistributionSiteItem distSiteItem) {
        return distSiteItem.getName();
    }

    /**
     * Method for getting a site id value using a reference to a distributionsiteitem record
     * @param distSiteItem UIDistributionSiteItem
     * @return String
     */
    private String getSiteIdValue(UIDistributionSiteItem distSiteItem) {
        // toString is called directly, so a null site ID throws instead of producing a link.
        return distSiteItem.getSiteId().toString();
    }
    /**
     * Method for getting a title id value using a reference to a distributionsiteitem record
     * @param distSiteItem UIDistributionSiteItem
     * @return String
     */
    private String getTitleIdValue(UIDistributionSiteItem distSiteItem) {
        // toString is called directly, so a null title ID throws instead of producing a link.
        return distSiteItem.getTitleId().toString();
    }
    /**
     * Method for getting a status value using a reference to a distributionsiteitem record
     * @param distSiteItem UIDistributionSiteItem
     * @return String
     */
    private String getStatusValue(UIDistributionSiteItem distSiteItem) {
        return distSiteItem.getStatus();
    }
}
