/*
 * Connects the product tab of the metadata configuration screen to the product RPC service.
 * delete, get and update each show the tab's busy indicator, issue one asynchronous call and hide
 * the indicator in whichever callback runs. delete and update then post a list or create-form
 * message, and their success paths call getList to reload the table.
 */
package com.sysavio.cms.portal.content.client.metadataconfig.tab.product;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.content.client.metadataconfig.IMetadataConfigController;
import com.sysavio.cms.portal.content.client.metadataconfig.MetadataConfigConstants;
import com.sysavio.cms.portal.content.client.metadataconfig.MetadataConfigMessageCache;
import com.sysavio.cms.portal.content.client.metadataconfig.MetadataConfigTab;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiProduct;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiProductConfigService;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiProductConfigServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

import java.util.List;

/**
 * Controller that handles interactions between the GUI elements and the services.
 */
public class ProductConfigController 
   implements IMetadataConfigController<UiProduct>{
   private UiProductConfigServiceAsync service = (UiProductConfigServiceAsync)
      GWT.create(UiProductConfigService.class);
   /**
    * The owning tab supplies the view, table, message setters and create form; it is set once in
    * the constructor and read by every callback.
    */
   private MetadataConfigTab <UiProduct, String, UiProductRecord> tab;
   private MetadataConfigConstants myConstants = 	
         (MetadataConfigConstants) GWT.create(MetadataConfigConstants.class);
   
   /**
    * Constructor
    * @param tab container for the controller
    */
   public ProductConfigController(MetadataConfigTab <UiProduct, String, UiProductRecord> tab) {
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
      // The busy indicator is hidden before the result is inspected, so it clears on success, on a
      // false result and on failure alike.
      tab.getView().showBusyIndicator();
      service.deleteProduct(itemIds, new NeptuneAsyncCallback<Boolean> () {
         @Override
         public void onNeptuneFailure(Throwable caught) {
            tab.getView().hideBusyIndicator();
            tab.setListError(caught.getMessage());
         }

         @Override
         public void onNeptuneSuccess(Boolean result) {
            tab.getView().hideBusyIndicator();
            // True posts a message naming the product tab and the requested ids, then reloads;
            // false shows the generic delete-failed text without a reload.
            if(result) {
               tab.setListWarning(MetadataConfigMessageCache.getMessages().metadataDeleteMessage(
                     myConstants.productTabName(), tab.getCommaSeparatedList(itemIds)));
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
      // Calls with no id or several ids are ignored, since the service fetches one product by a
      // single id.
      if (ids.length !=1) {
         return;
      }
      tab.getView().showBusyIndicator();
      service.getProduct(ids[0], new NeptuneAsyncCallback<UiProduct>() {
         @Override
         public void onNeptuneFailure(Throwable caught) {
            tab.getView().hideBusyIndicator();
         }

         @Override
         public void onNeptuneSuccess(UiProduct result) {
            // Success and failure both just clear the indicator; the returned product is not
            // passed on.
            tab.getView().hideBusyIndicator();
         }
      });            
   }
   
   
   /**
    * Add/Update Product.
    */
   public void update(final UiProduct product) {
      tab.getView().showBusyIndicator();
      service.updateProduct(product, new NeptuneAsyncCallback<UiProduct> (){
         @Override
         public void onNeptuneFailure(Throwable caught) {
            tab.setCreateError(caught.getMessage());
            // The unsaved product is reloaded into the create form so the user can correct it next
            // to the error.
            tab.refreshCreateView(product);
            tab.getView().hideBusyIndicator();            
         }

         @Override
         public void onNeptuneSuccess(UiProduct returnedData) {
            // Clearing the form with null comes before the confirmation, which names the submitted
            // product's code; the reload comes after the indicator is hidden.
            tab.refreshCreateView(null);
            tab.setCreateWarning(MetadataConfigMessageCache.getMessages().metadataCreateMessage(
                  myConstants.productTabName(), product.getProductCode()));
            tab.getView().hideBusyIndicator();
            getList();
         }
      });      
   } 
}
