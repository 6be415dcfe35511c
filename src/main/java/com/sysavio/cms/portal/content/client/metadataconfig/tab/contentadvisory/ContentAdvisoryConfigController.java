/*
 * Drives the content advisory tab of the metadata configuration screen. Each action shows the
 * tab's busy indicator, makes one asynchronous call on the content advisory RPC service, and in
 * the callback hides the indicator and posts an error or warning to the tab. Successful deletes
 * and saves end with getList, so the table is re-read after the server changes.
 */
package com.sysavio.cms.portal.content.client.metadataconfig.tab.contentadvisory;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.content.client.metadataconfig.IMetadataConfigController;
import com.sysavio.cms.portal.content.client.metadataconfig.MetadataConfigConstants;
import com.sysavio.cms.portal.content.client.metadataconfig.MetadataConfigMessageCache;
import com.sysavio.cms.portal.content.client.metadataconfig.MetadataConfigTab;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiContentAdvisory;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiContentAdvisoryConfigService;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiContentAdvisoryConfigServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

import java.util.List;

/**
 * Controller that handles interactions between the GUI elements and the services.
 */
public class ContentAdvisoryConfigController 
   implements IMetadataConfigController<UiContentAdvisory>{
   /**
    * GWT deferred binding yields an asynchronous proxy for the service; each call returns at once
    * and reports only through its callback.
    */
   private UiContentAdvisoryConfigServiceAsync service = (UiContentAdvisoryConfigServiceAsync)
      GWT.create(UiContentAdvisoryConfigService.class);
   private MetadataConfigTab <UiContentAdvisory, String, UiContentAdvisoryRecord>tab;
   private MetadataConfigConstants myConstants = 	
         (MetadataConfigConstants) GWT.create(MetadataConfigConstants.class);
   
   
   /**
    * Constructor
    * @param tab container for the controller
    */
   public ContentAdvisoryConfigController(MetadataConfigTab <UiContentAdvisory, String, UiContentAdvisoryRecord> tab) {
      this.tab = tab;
   }
   

   /**
    * refresh the list.
    */
   public void getList() {
      tab.getTable().refresh();
   }
   
   /**
    * delete the selected items
    */
   public void delete(List<String> itemIds) {
      // The indicator is shown before the call and hidden first in both callbacks, so it clears on
      // success and on failure.
      tab.getView().showBusyIndicator();
      service.deleteContentAdvsory(itemIds, new NeptuneAsyncCallback<Boolean> () {
         @Override
         public void onNeptuneFailure(Throwable caught) {
            tab.getView().hideBusyIndicator();
            tab.setListError(caught.getMessage());
         }

         @Override
         public void onNeptuneSuccess(Boolean result) {
            tab.getView().hideBusyIndicator();
            // A false result means the service reported the delete did not happen; the error text
            // comes from the constants and the list is not refreshed.
            if(result) {
               tab.setListWarning(MetadataConfigMessageCache.getMessages().metadataDeleteMessage(
                     myConstants.contentAdvisoryTabName(), tab.getCommaSeparatedList(itemIds)));
               getList();
            } else {
               tab.setListError(myConstants.deleteFailed());
            }
         }
      });      
   }

   
   /**
    * retrieve the selected item.
    */
   public void get(String... ids) {
      // Only a single id is fetched; zero ids or two or more return at once without showing the
      // busy indicator or calling the service.
      if (ids.length !=1) {
         return;
      }
      tab.getView().showBusyIndicator();
      service.getContentAdvisory(ids[0], new NeptuneAsyncCallback<UiContentAdvisory>() {
         @Override
         public void onNeptuneFailure(Throwable caught) {
            tab.getView().hideBusyIndicator();
            tab.setListError(caught.getMessage());
         }

         @Override
         public void onNeptuneSuccess(UiContentAdvisory result) {
            tab.getView().hideBusyIndicator();
         }
      });            
   }
   
   
   /**
    * Add/Update Content Advisory.
    */
   public void update(final UiContentAdvisory item) {
      tab.getView().showBusyIndicator();
      service.updateContentAdvisory(item, new NeptuneAsyncCallback<UiContentAdvisory>(){

         @Override
         public void onNeptuneFailure(Throwable caught) {
            tab.setCreateError(caught.getMessage());
            // On failure the form is reloaded with the item that was sent, so the user's entries
            // stay for correction beside the error.
            tab.refreshCreateView(item);
            tab.getView().hideBusyIndicator();            
         }

         @Override
         public void onNeptuneSuccess(UiContentAdvisory returnedItem) {
            // Passing null clears the create form after a save; the confirmation uses the
            // submitted item's name, not the returned object, and the table is refreshed last.
            tab.refreshCreateView(null);
            tab.setCreateWarning(MetadataConfigMessageCache.getMessages().metadataCreateMessage(
                  myConstants.contentAdvisoryTabName(), item.getContentAdvisory()));
            tab.getView().hideBusyIndicator();
            getList();
         }
      });      
   } 
}
