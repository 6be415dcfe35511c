/*
 * A table-cell view that shows a title's overall distribution status as an icon on a toggle
 * button, and lists the status for each site in a popup. The constructor creates one StatusPopup.
 * getWidget builds the button and connects it to that popup: pressing the button down positions
 * and shows the popup and asks it to reload, releasing the button hides the popup, and any close
 * of the popup sets the button back up. The popup fetches the title's sites through the
 * asynchronous sites service and fills a two-column table of status icon and site name below a
 * header row.
 */
package com.sysavio.cms.portal.content.client.tab.list.assettable;

import com.ericsson.cms.ui.common.client.util.UIPopupUtils;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.ToggleButton;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.I18nContentConstants;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.sites.UIDistributionSiteItem;
import com.sysavio.cms.portal.content.client.title.model.sites.UITitleSites;
import com.sysavio.cms.portal.content.client.title.service.ITitleSitesService;
import com.sysavio.cms.portal.content.client.title.service.ITitleSitesServiceAsync;
import com.sysavio.cms.portal.content.client.util.StatusImageEditor;
import com.sysavio.cms.portal.ui.title.client.view.bundle.TitleClientBundle;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;

import java.util.List;

public class DistributionStatusLinkView implements View<String>
{
   
   private long         titleId             = 0;
   private String       distributionStatus;
   private TitleClientBundle bundle;
   private StatusPopup  popup;
   
   public DistributionStatusLinkView(long titleId, String status)
   {
      // The constructor always replaces the default of 0, so the popup always asks for the sites
      // of the title passed in here.
      this.titleId = titleId;
      this.distributionStatus = status;
      // This one bundle picks the icon for the button and also the icon for each site row in the
      // popup.
      this.bundle = new TitleClientBundle();
      // One popup is created per view and reused for every press. Each press clears the table and
      // writes the header and the rows starting at row 1 again.
      popup = new StatusPopup();
   }
   
   /** {@inheritDoc} */
   public Widget getWidget()
   {
      ImageWidget statusImage = new ImageWidget();
      bundle.updateDistributionStatusIcon(statusImage, distributionStatus);
      final ToggleButton button = new ToggleButton(statusImage);
      // With the button as an auto-hide partner, a click on the button does not count as an
      // outside click that auto-hides the popup, so the click handler below alone decides between
      // show and hide.
      popup.addAutoHidePartner(button.getElement());
      // The button is reset on every close, including an auto-hide from a click elsewhere, so the
      // next press shows the popup again instead of hiding it.
      popup.addCloseHandler(new CloseHandler<PopupPanel>()
      {
         public void onClose(CloseEvent<PopupPanel> event)
         {
            button.setDown(false);
         }
      });
      button.addClickHandler(new ClickHandler()
      {
         public void onClick(ClickEvent event) 
         {
            // The toggle has already changed state when the click handler runs, so isDown being
            // true means this press opened it.
            if (button.isDown())
            {
               buildPopup(titleId, button);
            } else
            {
               hidePopup();
            }
         }
      });
      button.setStyleName("portlet-table-icons");
      return button;
   }
   
   /**
    * Shows the popup with the per-site distribution status details.
    * @param titleid the title id
    * @param button the button the popup is positioned at
    */
   private void buildPopup(long titleid, ToggleButton button)
   {
      // set the position of popup box
      UIPopupUtils.showPopupSupportDiffBrowsers(button, popup);
      // The popup is shown first and filled afterwards, so it is positioned while it still holds
      // only the rows it keeps from the last press.
      popup.buildDistributionDetail(titleid);
   }
   
   private void hidePopup()
   {
      // Hiding fires the close handler, which sets the button up again; the button is already up
      // on this path.
      popup.hide(true);
   }

   
   /** {@inheritDoc} */
   public String getStyleName()
   {
      return "table-data-link";
   }

   /** {@inheritDoc} */
   public void release() 
   {
   }
   
   protected class StatusPopup extends PopupPanel
   {
      
      private FlexTableContainer table;
      private ITitleSitesServiceAsync service = (ITitleSitesServiceAsync) GWT.create(ITitleSitesService.class);
      private I18nContentConstants myConstants = new I18nContentConstants("content");
      
      protected StatusPopup()
      {
          // Passing true turns on auto-hide, so a click outside the popup and its partner button
          // closes it.
          super(true);
          
          table = new FlexTableContainer();
          table.setCellSpacing(0);
          table.setStyleName("portletTable");
          
          // The fixed 400px by 500px scroll area keeps a long site list inside the popup; extra
          // rows scroll.
          ScrollPanel panel = new ScrollPanel(table);
          panel.setHeight("400px");
          panel.setWidth("500px");
          this.add(panel);          
      }
      
      protected void buildDistributionDetail(long titleId)
      {
          table.removeAllRows();
          // get the detail info from the service
          service.getTitleSites(titleId, 
                  new NeptuneAsyncCallback<UITitle>(){
              
              @Override
              public void onNeptuneFailure(Throwable caught) 
              {
                  // On failure, row 1 shows the exception message under the status column and the
                  // site column is left blank.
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

          // The header is written straight away, while the site rows arrive later through the
          // async callback. The popup therefore shows the header while it waits, and on failure it
          // shows the error message below the header.
          prepareTableHeader();
      }
      
      private void prepareTableHeader()
      {
          table.setWidget(0, 0, new LabelWidget(myConstants.distStatus()));
          table.getCellFormatter().setStyleName(0, 0, "portlet-tableHeader");
          table.setWidget(0, 1, new LabelWidget(myConstants.site()));
          table.getCellFormatter().setStyleName(0, 1, "portlet-tableHeader");
      }

      private void prepareTableData(UITitleSites sites)
      {
          // An empty list leaves the table with only the header row.
          List<UIDistributionSiteItem> siteTitles = sites.getDistributionSiteItems();
          
          //start table row from 1
          int row = 1;
          for(int i=0;i<siteTitles.size(); i++)
          {
              UIDistributionSiteItem item = siteTitles.get(i);
              ImageWidget statusImage = new ImageWidget();
              bundle.updateDistributionStatusIcon(statusImage, item.getStatus());
              // The status is compared without regard to case, so "failed" also adds the detail
              // and failure reason to the icon.
              if(item.getStatus().equalsIgnoreCase("FAILED")){
                  StatusImageEditor.setDistributionFailureReason(statusImage, item.getStatusDetail(), item.getFailureReason());
              }

              table.setWidget(row, 0, statusImage);
              table.getCellFormatter().setStyleName(row, 0, "portlet-table-icons");

              table.setWidget(row, 1, new LabelWidget(item.getName()));
              table.getCellFormatter().setStyleName(row, 1, "portlet-table-text");
              
              // Row is always i + 1 because of the header; for example, three sites fill rows 1, 2
              // and 3.
              row++;
          }
      }
  }
 }
