/*
 * Shows a title's distribution status as an icon toggle button and, while the button is pressed, a
 * popup listing that title's sites, each with its own status icon. getWidget ties the button and
 * the popup together so that pressed/released matches shown/hidden. A press shows the popup and
 * asks ITitleSitesService for the title's sites, and the inner StatusPopup fills its table from
 * the asynchronous reply.
 */
package com.sysavio.cms.portal.content.client.tab.list.assettable;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.ToggleButton;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.sites.UIDistributionSiteItem;
import com.sysavio.cms.portal.content.client.title.model.sites.UITitleSites;
import com.sysavio.cms.portal.content.client.title.service.ITitleSitesService;
import com.sysavio.cms.portal.content.client.title.service.ITitleSitesServiceAsync;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;
import com.sysavio.cms.portal.ui.title.client.view.bundle.TitleClientBundle;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;

import java.util.List;

public class DistributionStatusLinkView implements View<String>{
    private TitleViewMessages messages;
    private long titleId = 0;
    private String distributionStatus;
    private TitleClientBundle bundle;
    private StatusPopup popup;

    public DistributionStatusLinkView(long titleId, String status) {
        this.titleId = titleId;
        distributionStatus = status;
        // One popup is created per view up front, and each later getWidget call adds another
        // partner and close handler to this same instance.
        bundle = new TitleClientBundle();
        popup = new StatusPopup();
        messages = GWT.create(TitleViewMessages.class);
    }
    
    @Override
    public Widget getWidget() {
        ImageWidget statusImage = new ImageWidget();
        bundle.updateDistributionStatusIcon(statusImage, distributionStatus);
        final ToggleButton button = new ToggleButton(statusImage);
        // Making the button an auto-hide partner stops a click on it from counting as an outside
        // click, so the click handler alone decides whether the popup opens or closes.
        popup.addAutoHidePartner(button.getElement());
        // When auto-hide closes the popup after a click elsewhere, the button is released, so its
        // next press shows the popup again instead of hiding it.
        popup.addCloseHandler(new CloseHandler<PopupPanel>() {
            @Override
            public void onClose(CloseEvent<PopupPanel> event) {
                button.setDown(false);
            }
        });
        button.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // isDown already reflects the new state when the click arrives: pressed means show
                // and load, released means close.
                if (button.isDown()) {
                    buildPopup(titleId, button);
                } else {
                    hidePopup();
                }
            }
        });
        button.setStyleName("portlet-table-icons");
        return button;
    }
    
    private void buildPopup(long titleid, ToggleButton button) {
        // Showing before loading means the popup opens at once with its header row and fills in
        // the site rows when the reply arrives.
        popup.showRelativeTo(button);
        popup.buildDistributionDetail(titleid);
    }

    private void hidePopup() {
        popup.hide(true);
    }

    @Override
    public String getStyleName() {
        return "table-data-link";
    }
    
    protected class StatusPopup extends PopupPanel {
        private FlexTableContainer table;
        private ITitleSitesServiceAsync service = (ITitleSitesServiceAsync)GWT.create(ITitleSitesService.class);
        private ContentConstants myConstants = (ContentConstants) GWT.create(ContentConstants.class);
        
        protected StatusPopup() { 
            // Passing true turns on auto-hide, which closes the popup on any click outside it or
            // its partners.
            super(true);
            table = new FlexTableContainer();
            table.setCellSpacing(0);
            table.setStyleName("portletTable");
            ScrollPanel panel = new ScrollPanel(table);
            panel.setHeight("400px");
            panel.setWidth("500px");
            add(panel);
        }
        
        protected void buildDistributionDetail(long titleId) {
            // Rows from the previous opening are dropped, so each press shows only the current
            // reply.
            table.removeAllRows();
            
            service.getTitleSites(titleId, new NeptuneAsyncCallback<UITitle>() {

                public void onNeptuneFailure(Throwable caught) {
                    // On failure, row 1 holds the error text and an empty second cell instead of
                    // site rows.
                    table.setWidget(1, 0, new LabelWidget(caught.getMessage()));
                    table.getCellFormatter().setStyleName(1, 0, "portlet-table-text");
                    table.setText(1, 1, "");
                }

                @Override
                public void onNeptuneSuccess(UITitle result) {
                    prepareTableData(result.getSites());
                }
                
            });
            // The header is written before any reply, since GWT callbacks always run later. Row 0
            // is therefore always the header, and rows from 1 onward belong to whichever result
            // arrives.
            prepareTableHeader();
        }
        
        private void prepareTableHeader() {
            table.setWidget(0, 0, new LabelWidget(myConstants.distStatus()));
            table.getCellFormatter().setStyleName(0, 0, "portlet-tableHeader");
            table.setWidget(0, 1, new LabelWidget(myConstants.distSites()));
            table.getCellFormatter().setStyleName(0, 1, "portlet-tableHeader");
        }
        
        /**
         * Writes one row per site item, starting at row 1 under the header. For three items, rows
         * 1, 2 and 3 each get the status icon in column 0 and the site name in column 1.
         */
        private void prepareTableData(UITitleSites sites) {
            List<UIDistributionSiteItem> siteTitles = sites.getDistributionSiteItems();
            int row = 1;
            for (int i=0; i < siteTitles.size(); i++) {
                UIDistributionSiteItem item = siteTitles.get(i);
                ImageWidget statusImage = new ImageWidget();
                bundle.updateDistributionStatusIcon(statusImage, item.getStatus());
                // A failed site whose detail equals LIC_LIMIT_EXCEEDED gets a tooltip with the
                // distLimitExceeded message; other sites keep only the icon.
                if (item.getStatus().equalsIgnoreCase(UIDistributionSiteItem.DistributionStatus_FAILED) && item.getStatusDetail() == UIDistributionSiteItem.LIC_LIMIT_EXCEEDED) {
                    statusImage.setTitle(messages.distLimitExceeded());
                }
                table.setWidget(row, 0, statusImage);
                table.getCellFormatter().setStyleName(row, 0, "portlet-table-icons");
                table.setWidget(row, 1, new LabelWidget(item.getName()));
                table.getCellFormatter().setStyleName(row, 1, "portlet-table-text");        
                row++;
            }
        }
    }
  
    @Override
    public void release() {
    }
}
