package com.sysavio.cms.portal.ui.title.client.model.uiservice;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Map;

/**
 * The mapping lets each selected title receive its own asset list rather than one shared list.
 */
public interface ITitleAssetActionService extends ITitleService {


	/**
	 * Allows the asssets list to be passed along since the selectedTitlesWidget could have a subset of the titles selected that needs to receive the asset
	 */
	public void executeAddAssets(Map<Long, List<Long>> selectedTitlesAssetsMapping, String actionName, IActionInput input, AsyncCallback<IOperationResult> inputCallback);
	
	
}
