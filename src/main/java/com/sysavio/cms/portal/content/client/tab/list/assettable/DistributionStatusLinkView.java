/*
 * Shows a title's overall distribution status as an icon toggle button that opens a popup table of
 * per-site statuses. getWidget builds the button and wires it to the single StatusPopup: pressing
 * it shows the popup beside the button and requests the title's sites, releasing it hides the
 * popup, and the popup's close handler releases the button so the two stay in step. The popup
 * writes its header row at once and fills data rows from row 1 when the service answers.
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

/**
 * View to display all the distribution statuses of a title in a vertical popup list 
 * 
 *
 */
public class DistributionStatusLinkView implements View<String>{
   
   /**
    * Asset id from the constructor, used as the key for the sites service lookup.
    */
   private long titleId = 0;
   private String distributionStatus;
   
   private TitleClientBundle bundle;
   private StatusPopup popup;
   private TitleViewMessages messages;
   
   public DistributionStatusLinkView(long assetId, String distStatus){
      titleId = assetId;
      distributionStatus = distStatus;

      bundle = new TitleClientBundle();
      // The popup is built once per view and reused on every toggle; its table is cleared on each
      // opening.
      popup = new StatusPopup();
      messages = GWT.create(TitleViewMessages.class);
   }
    
   /**
    * Each call builds a new button and adds its element as an autohide partner, plus a close
    * handler, to the one shared popup.
    */
   public  Widget getWidget() {
      ImageWidget statusImage = new ImageWidget();
      bundle.updateDistributionStatusIcon(statusImage, distributionStatus);
      final ToggleButton button = new ToggleButton(statusImage);
      // As a partner, a click on the button is not treated as an outside click that auto-hides the
      // popup, so the click handler alone decides whether to show or hide it.
      popup.addAutoHidePartner(button.getElement());
      popup.addCloseHandler(new CloseHandler<PopupPanel>() {
         public void onClose(CloseEvent<PopupPanel> event) {
            // Autohide from a click elsewhere closes the popup without touching the button, so
            // this puts the toggle back up; otherwise the next click would read as a release and
            // only hide an already hidden popup.
            button.setDown(false);
         }
      });
      button.addClickHandler(new ClickHandler () {
         public void onClick(ClickEvent event) {
            // By the time the click handler runs the toggle has already flipped, so down means the
            // user just opened it.
            if (button.isDown())
               buildPopup(titleId, button);
            else
               hidePopup();
            
         }
      });
      button.setStyleName("portlet-table-icons");
      return button;
   }

   /**
    * Popup list for the distribution statuses associated with a title
    */
   protected class StatusPopup extends PopupPanel {
      private FlexTableContainer table;
      private ITitleSitesServiceAsync service = GWT.create(ITitleSitesService.class);
      private ContentConstants myConstants = GWT.create(ContentConstants.class);

      protected StatusPopup(){
         // Passing true makes the popup auto-hide when the user clicks outside it.
         super(true);
         // Popup panel contents
         table = new FlexTableContainer();
         table.setCellSpacing(0);
         table.setStyleName("portletTable");

         // ScrollPanel contents
         ScrollPanel panel = new ScrollPanel(table);
         // The fixed height makes long site lists scroll inside the popup instead of growing it.
         panel.setHeight("400px");
         panel.setWidth("500px");
         this.add(panel);
      }
      
      protected void buildDistributionDetail(long id){
         // Clears rows left from the previous opening before the new request is sent.
         table.removeAllRows();
         
         service.getTitleSites(id, new NeptuneAsyncCallback<UITitle>(){

            @Override
            public void onNeptuneFailure(Throwable caught)
            {
               // The error message takes row 1 under the header, with column 1 set to empty text.
               table.setWidget(1, 0, new LabelWidget(caught.getMessage()));
               table.getCellFormatter().setStyleName(1, 0, "portlet-table-text");
               table.setText(1, 1, "");
            }

            @Override
            public void onNeptuneSuccess(UITitle result)
            {
               prepareTableData(result.getSites());
            }

         });
         
         // Runs right after the request is sent, so the header in row 0 appears before the reply;
         // the data and failure paths only write from row 1.
         prepareTableHeader();
      }

      private void prepareTableHeader() {
         table.setWidget(0, 0, new LabelWidget(myConstants.distStatus()));
         table.getCellFormatter().setStyleName(0, 0, "portlet-tableHeader");
         table.setWidget(0, 1, new LabelWidget(myConstants.distSites()));
         table.getCellFormatter().setStyleName(0, 1, "portlet-tableHeader");
      }
      
      private void prepareTableData(UITitleSites sites) {
         List<UIDistributionSiteItem> siteTitles = sites.getDistributionSiteItems();
         // Starts at 1 to leave row 0 for the header, and advances with i, so three items fill
         // rows 1, 2 and 3.
         int row = 1;
         for (int i = 0; i < siteTitles.size(); i++) {
            UIDistributionSiteItem item = siteTitles.get(i);
            ImageWidget statusImage = new ImageWidget();
            bundle.updateDistributionStatusIcon(statusImage, item.getStatus());
            // A tooltip is set only for a failed status, compared ignoring case, and only for the
            // two detail codes below; other failures get the icon alone.
            if (item.getStatus().equalsIgnoreCase(UIDistributionSiteItem.DistributionStatus_FAILED)) {
               if (item.getStatusDetail() == UIDistributionSiteItem.LIC_LIMIT_EXCEEDED) {
                  statusImage.setTitle(messages.distLimitExceeded());
               } else if (item.getStatusDetail() == UIDistributionSiteItem.DIST_DEPENDENCY_TIMEOUT) {
                  statusImage.setTitle(messages.distDependencyTimeout());
               }
            }
            table.setWidget(row, 0, statusImage);
            table.getCellFormatter().setStyleName(row, 0, "portlet-table-icons");
            table.setWidget(row, 1, new LabelWidget(item.getName()));
            table.getCellFormatter().setStyleName(row, 1, "portlet-table-text");
            row++;
         }
      }
   }
   
   private void buildPopup(final long id, ToggleButton button) {
      // Shown first so the popup appears at once, then its table is rebuilt for this title.
      popup.showRelativeTo(button);
      popup.buildDistributionDetail(id);
   }

   private void hidePopup(){
      // Hiding fires the close handler as well, which sets the button up again.
      popup.hide(true);
   }

   
   @Override
   public String getStyleName() {
      return "table-data-link";
   }

   @Override
   public void release() {
   }
}
