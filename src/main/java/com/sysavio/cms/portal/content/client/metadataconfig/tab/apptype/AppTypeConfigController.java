/*
 * Connects the application type tab to the remote app type service. Each remote operation shows
 * the view's busy indicator, calls the async service, and hides the indicator in both callbacks.
 * Failures show the exception message on the tab: list-section errors for delete and get,
 * create-section errors for update. A successful delete or update posts a confirmation and then
 * reloads the table through getList.
 */
package com.sysavio.cms.portal.content.client.metadataconfig.tab.apptype;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.content.client.metadataconfig.IMetadataConfigController;
import com.sysavio.cms.portal.content.client.metadataconfig.MetadataConfigConstants;
import com.sysavio.cms.portal.content.client.metadataconfig.MetadataConfigMessageCache;
import com.sysavio.cms.portal.content.client.metadataconfig.MetadataConfigTab;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiAppType;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiAppTypeConfigService;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiAppTypeConfigServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

import java.util.List;

public class AppTypeConfigController implements IMetadataConfigController<UiAppType> {

	/**
	 * GWT.create returns the generated async proxy for the service interface.
	 */
	private UiAppTypeConfigServiceAsync service = GWT.create(UiAppTypeConfigService.class);
	private MetadataConfigTab<UiAppType, String, UiAppTypeRecord> tab;
	private MetadataConfigConstants myConstants = GWT.create(MetadataConfigConstants.class);	

	
	public AppTypeConfigController(MetadataConfigTab<UiAppType, String, UiAppTypeRecord> tab) {
		this.tab = tab;
	}
	
	@Override
	public void getList() {
		// Reloads only the table, unlike the tab's refresh, so a message just posted stays on
		// screen.
		tab.getTable().refresh();
	}

	@Override
	public void delete(List<String> itemIds) {
		tab.getView().showBusyIndicator();
		
		service.deleteAppType(itemIds, new NeptuneAsyncCallback<Boolean>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				tab.getView().hideBusyIndicator();
				tab.setListError(caught.getMessage());}

			@Override
			public void onNeptuneSuccess(Boolean result) {
				tab.getView().hideBusyIndicator();
				
				// A false result means the service did not delete. It is reported as an error and
				// the list is not reloaded.
				if(result){
					// The message names the tab and the deleted ids. For example, ids ["x","y"]
					// appear as "x, y".
					tab.setListWarning(MetadataConfigMessageCache.getMessages().metadataDeleteMessage(myConstants.appTypeTabName(), tab.getCommaSeparatedList(itemIds)));
					getList();	//Refresh the listing
				}
				else{
					tab.setListError(myConstants.deleteFailed());
				}
			}
		});
	}

	@Override
	public void get(String... id) {
		// Any call without exactly one id does nothing, not even show the busy indicator.
		if(id.length != 1){
			return;
		}
		
		tab.getView().showBusyIndicator();
		
		service.getAppType(id[0], new NeptuneAsyncCallback<UiAppType>() {
			@Override
			public void onNeptuneFailure(final Throwable caught) {
				tab.getView().hideBusyIndicator();
				tab.setListError(caught.getMessage());
			}

			@Override
			public void onNeptuneSuccess(final UiAppType result) {
				tab.getView().hideBusyIndicator();
			}
		});

	}

	@Override
	public void update(final UiAppType item) {
		
		tab.getView().showBusyIndicator();
		
		service.updateAppType(item, new NeptuneAsyncCallback<UiAppType>() {

			@Override
			public void onNeptuneFailure(final Throwable caught) {
				// The error is set before the form is refilled, and the busy indicator is hidden
				// last.
				tab.setCreateError(caught.getMessage());
				tab.refreshCreateView(item);		//Keep user from having to re-key in this case
				tab.getView().hideBusyIndicator();} 

			@Override
			public void onNeptuneSuccess(final UiAppType result) {
				tab.refreshCreateView(null);
				// The confirmation uses the app type of the submitted item, not the returned
				// result.
				tab.setCreateWarning(MetadataConfigMessageCache.getMessages().metadataCreateMessage(myConstants.appTypeTabName(), item.getAppType()));
				tab.getView().hideBusyIndicator();
				
				getList();
			}
		});				
	}
}
