/*
 * Drives the genre tab of the metadata configuration screen by pairing each tab action with one
 * asynchronous call on the genre RPC service. Every call shows the tab's busy indicator first, and
 * each callback branch hides it. Outcomes are posted to the tab as list or create-form messages,
 * and successful deletes and saves call getList so the table re-reads from the server.
 */
package com.sysavio.cms.portal.content.client.metadataconfig.tab.genre;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.content.client.metadataconfig.IMetadataConfigController;
import com.sysavio.cms.portal.content.client.metadataconfig.MetadataConfigConstants;
import com.sysavio.cms.portal.content.client.metadataconfig.MetadataConfigMessageCache;
import com.sysavio.cms.portal.content.client.metadataconfig.MetadataConfigTab;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiGenre;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiGenreConfigService;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiGenreConfigServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

import java.util.List;

/**
 * Controller that handles interactions between the GUI elements and the services.
 */
public class GenreConfigController implements IMetadataConfigController <UiGenre>{
   /**
    * GWT deferred binding yields the async proxy; calls return immediately and results arrive only
    * in the callbacks below.
    */
   private UiGenreConfigServiceAsync service = (UiGenreConfigServiceAsync)
      GWT.create(UiGenreConfigService.class);
   private MetadataConfigTab <UiGenre, String, UiGenreRecord>tab;
   private MetadataConfigConstants myConstants = 	
         (MetadataConfigConstants) GWT.create(MetadataConfigConstants.class);
   
   /**
    * Constructor
    * @param tab container for the controller
    */
   public GenreConfigController(MetadataConfigTab <UiGenre, String, UiGenreRecord> tab) {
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
      tab.getView().showBusyIndicator();
      service.deleteGenre(itemIds, new NeptuneAsyncCallback<Boolean> () {
         @Override
         public void onNeptuneFailure(Throwable caught) {
            tab.getView().hideBusyIndicator();
            tab.setListError(caught.getMessage());
         }

         @Override
         public void onNeptuneSuccess(Boolean result) {
            tab.getView().hideBusyIndicator();
            // Only a true result counts as deleted: it posts a warning built from the tab name and
            // the requested ids, then refreshes. False posts the fixed delete-failed text and
            // leaves the table as it is.
            if(result) {
               tab.setListWarning(MetadataConfigMessageCache.getMessages().metadataDeleteMessage(
                     myConstants.genreTabName(), tab.getCommaSeparatedList(itemIds)));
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
      // Exactly one id is required; any other count returns before the busy indicator or the
      // service is touched.
      if (ids.length !=1) {
         return;
      }
      tab.getView().showBusyIndicator();
      service.getGenre(ids[0], new NeptuneAsyncCallback<UiGenre>() {
         @Override
         public void onNeptuneFailure(Throwable caught) {
            // A failed fetch here only clears the busy indicator; no message is posted to the tab.
            tab.getView().hideBusyIndicator();
         }

         @Override
         public void onNeptuneSuccess(UiGenre result) {
            tab.getView().hideBusyIndicator();
         }
      });            
   }
   
   /**
    * Add/Update Genre.
    */
   public void update(final UiGenre genre) {
      tab.getView().showBusyIndicator();
      service.updateGenre(genre, new NeptuneAsyncCallback<UiGenre> (){

         @Override
         public void onNeptuneFailure(Throwable caught) {
            tab.setCreateError(caught.getMessage());
            // The genre that was sent is put back into the create form so its values survive the
            // error.
            tab.refreshCreateView(genre);
            tab.getView().hideBusyIndicator();            
         }

         @Override
         public void onNeptuneSuccess(UiGenre returnedData) {
            // A null item resets the create form; the confirmation names genre.getGenre() from the
            // submitted object, and the list is refreshed after the indicator is cleared.
            tab.refreshCreateView(null);
            tab.setCreateWarning(MetadataConfigMessageCache.getMessages().metadataCreateMessage(
                  myConstants.genreTabName(), genre.getGenre()));
            tab.getView().hideBusyIndicator();
            getList();
         }
      });      
   } 
}
