/*
 * Drives the studio tab of the metadata configuration screen by sending list, delete, fetch and
 * save requests to the studio RPC service and reporting the results on the tab. Each call shows
 * the tab's busy indicator first and hides it in both callbacks. A studio is identified by a
 * single id string. Get loads one studio into the create view for editing, while update saves it
 * and clears that view. A successful delete or update refreshes the table through getList.
 */
package com.sysavio.cms.portal.content.client.metadataconfig.tab.studio;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.content.client.metadataconfig.IMetadataConfigController;
import com.sysavio.cms.portal.content.client.metadataconfig.MetadataConfigConstants;
import com.sysavio.cms.portal.content.client.metadataconfig.MetadataConfigMessageCache;
import com.sysavio.cms.portal.content.client.metadataconfig.MetadataConfigTab;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiStudio;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiStudioConfigService;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiStudioConfigServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

import java.util.List;

public class StudioConfigController 
	implements IMetadataConfigController<UiStudio>
{
   /**
    * RPC proxy made by GWT deferred binding; all server calls in this class go through it.
    */
   private UiStudioConfigServiceAsync service;
   private MetadataConfigTab<UiStudio, String, UiStudioRecord> tab;

   /**
    * Localized tab name and failure texts for the tab's messages.
    */
   private MetadataConfigConstants myConstants = (MetadataConfigConstants) GWT.create(MetadataConfigConstants.class);
   
	public StudioConfigController(MetadataConfigTab<UiStudio, String, UiStudioRecord> tab)
   {
       super();
       service = (UiStudioConfigServiceAsync)GWT.create(UiStudioConfigService.class);
       this.tab = tab;
   }

   @Override
   public void getList()
   {
       tab.getTable().refresh();
   }
   
   @Override
	public void delete(List<String> itemIds)
   {
       tab.getView().showBusyIndicator();
       
       // All ids go in a single call, so one Boolean result covers the whole list.
       service.deleteStuido(itemIds, new NeptuneAsyncCallback<Boolean>()
       {
           @Override
           public void onNeptuneFailure(Throwable caught)
           {
               tab.getView().hideBusyIndicator();
               tab.setListError(caught.getMessage());
           }
           @Override
           public void onNeptuneSuccess(Boolean result)
           {
               tab.getView().hideBusyIndicator();
               // On true, the warning lists the ids as they were given; on false, the generic
               // delete-failed text is shown because the call returns no reason.
               if (result)
               {
	                tab.setListWarning(MetadataConfigMessageCache.getMessages().metadataDeleteMessage(
	                		myConstants.studioTabName(), tab.getCommaSeparatedList(itemIds)));
	                getList();
                }
                else
                {	
	                tab.setListError(myConstants.deleteFailed());
                }
            }
        });
    }
    
    @Override
    public void get(String... ids)
    {
        // Only a single id is accepted; any other count returns without touching the view.
        if(ids.length != 1)
        {
            return;
        }
        tab.getView().showBusyIndicator();
        service.getStudio(ids[0], new NeptuneAsyncCallback<UiStudio>()
        {
            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                tab.getView().hideBusyIndicator();
                tab.setListError(caught.getMessage());
            }
            @Override
            public void onNeptuneSuccess(UiStudio result)
            {
                tab.getView().hideBusyIndicator();
                // Loads the fetched studio into the create view so it can be edited and then saved
                // through update.
                tab.refreshCreateView(result);
            }
        });
    }
    
    @Override
    public void update(final UiStudio item) 
    {
        tab.getView().showBusyIndicator();
        service.updateStudio(item, new NeptuneAsyncCallback<UiStudio>()
        {
            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                tab.setCreateError(caught.getMessage());
                // Restores the submitted item so the user's input stays on screen with the error.
                tab.refreshCreateView(item);
                tab.getView().hideBusyIndicator();
            }
            @Override
            public void onNeptuneSuccess(UiStudio result)
            {
                tab.refreshCreateView(null);
                
                // The message names the studio by the display name of the submitted item, not of
                // the returned one.
                tab.setCreateWarning(
                		MetadataConfigMessageCache.getMessages().metadataCreateMessage(
                		myConstants.studioTabName(), item.getDisplayName()));
                tab.getView().hideBusyIndicator();
                getList();
            }
        });
    }
}
