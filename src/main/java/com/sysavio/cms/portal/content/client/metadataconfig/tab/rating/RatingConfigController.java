/*
 * Drives the rating tab of the metadata configuration screen by turning list, delete, fetch and
 * save requests into asynchronous calls on the rating RPC service, then reporting the outcome back
 * to the tab. Each operation shows the tab's busy indicator before its call and hides it in the
 * callbacks. Items are identified by strings of the form rating::system. Delete splits these into
 * rating-to-system maps, and the messages turn them into "[rating, system]" text. After a
 * successful delete or update, getList refreshes the tab's table.
 */
package com.sysavio.cms.portal.content.client.metadataconfig.tab.rating;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.content.client.metadataconfig.IMetadataConfigController;
import com.sysavio.cms.portal.content.client.metadataconfig.MetadataConfigConstants;
import com.sysavio.cms.portal.content.client.metadataconfig.MetadataConfigMessageCache;
import com.sysavio.cms.portal.content.client.metadataconfig.MetadataConfigTab;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiRating;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiRatingConfigService;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiRatingConfigServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RatingConfigController 
	implements IMetadataConfigController<UiRating>
{

	/**
	 * Client proxy for the rating RPC service, made by GWT deferred binding; every server call in
	 * this class goes through it.
	 */
	private UiRatingConfigServiceAsync service;
    private MetadataConfigTab<UiRating, String, UiRatingRecord> tab;

    /**
     * Localized tab name and failure texts used in the messages shown on the tab.
     */
    private MetadataConfigConstants myConstants = (MetadataConfigConstants) GWT.create(MetadataConfigConstants.class);
    
	public RatingConfigController(MetadataConfigTab<UiRating, String, UiRatingRecord> tab)
    {
        service = (UiRatingConfigServiceAsync)GWT.create(UiRatingConfigService.class);
        this.tab = tab;
    }

    @Override
    public void getList()
    {
        // The list is not fetched here; the tab's table is refreshed instead.
        tab.getTable().refresh();
    }
    
    @Override
	public void delete(List<String> itemIds)
    {
        tab.getView().showBusyIndicator();
        // The list starts with one empty map, so an empty itemIds still produces exactly one
        // deleteRating call, with an empty map.
        final List<Map<String,String>> itemsMaps = new ArrayList<Map<String,String>>();
        itemsMaps.add(new HashMap<String, String>());
        for (String item : itemIds)
        {
        	String[] arr = item.split("::");
        	// A map is keyed by rating, so the same rating of another system goes into the next
        	// map, which is deleted by a call of its own.
        	int i = 0;
        	// Walks to the first map that does not yet hold this rating, appending a new map when
        	// it runs past the end. For example, A::X, A::Y, B::X gives map0 {A=X, B=X} and map1
        	// {A=Y}, so two calls are made.
        	while (itemsMaps.get(i).containsKey(arr[0]))
        	{
        		if (++i == itemsMaps.size())
        		{
        			itemsMaps.add(new HashMap<String, String>());
        		}
        	}
        	itemsMaps.get(i).put(arr[0], arr[1]);
        }
        
        // Maps are sent one at a time: the first goes here and each successful callback sends the
        // next, so the calls never overlap.
        service.deleteRating(itemsMaps.remove(0), new NeptuneAsyncCallback<Boolean>()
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
                // Reuses this same callback for the next map; a false result or a failure ends the
                // chain, and the remaining maps are not sent.
                if (result && !itemsMaps.isEmpty())
                {
                	service.deleteRating(itemsMaps.remove(0), this);
                	return;
                }
                tab.getView().hideBusyIndicator();
                if (result)
                {
	                // The message lists every requested id as "[rating, system]", not just the ids
	                // in the last map.
	                tab.setListWarning(MetadataConfigMessageCache.getMessages().metadataDeleteMessage(
		                		myConstants.ratingTabName(), tab.getCommaSeparatedList(getRatingAndSystemList(itemIds))));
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
        // Needs exactly the rating and the system, in that order; any other count returns without
        // a call or a busy indicator.
        if(ids.length != 2)
        {
            return;
        }
        tab.getView().showBusyIndicator();
        service.getRating(ids[0], ids[1], new NeptuneAsyncCallback<UiRating>()
        {
            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                tab.getView().hideBusyIndicator();
            }
            @Override
            public void onNeptuneSuccess(UiRating result)
            {
                tab.getView().hideBusyIndicator();
            }
        });
    }
    
    @Override
    public void update(final UiRating item) 
    {
        tab.getView().showBusyIndicator();
        service.updateRating(item, new NeptuneAsyncCallback<UiRating>()
        {
            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                tab.setCreateError(caught.getMessage());
                // Puts the submitted item back in the create view so the user's input stays on
                // screen beside the error.
                tab.refreshCreateView(item);
                tab.getView().hideBusyIndicator();
            }
            @Override
            public void onNeptuneSuccess(UiRating result)
            {
                // Clearing the create view with null readies it for a new entry once the save has
                // gone through.
                tab.refreshCreateView(null);
                
                tab.setCreateWarning(
                		MetadataConfigMessageCache.getMessages().metadataCreateMessage(
                		myConstants.ratingTabName(), getRatingAndSystemForDisplay(item.getRating(), item.getRatingSystem())));
                tab.getView().hideBusyIndicator();
                getList();
            }
        });
    }
    
    private String getRatingAndSystemForDisplay(String key1, String key2)
    {
    	// Builds the display text; for example, rating A in system X gives "[A, X]".
    	return "[" + key1 + ", " + key2 + "]";
    }
    
    private String getRatingAndSystemForDisplay(String item)
    {
    	String[] arr = item.split("::");
    	// Ids that do not split into exactly two parts are shown unchanged.
    	if (arr.length != 2)
    		return item;
    	return getRatingAndSystemForDisplay(arr[0],arr[1]);
    }
    
    private List<String> getRatingAndSystemList(List<String> itemIds)
    {
    	List<String> retVal = new ArrayList<String>();
    	for(String item : itemIds)
    	{
    		retVal.add(getRatingAndSystemForDisplay(item));
    	}
    	return retVal;
    }
}
