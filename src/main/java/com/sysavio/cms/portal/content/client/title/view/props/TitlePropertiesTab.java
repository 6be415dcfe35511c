/*
 * Shows a title's properties as key-value pairs in a tab. initialize builds the
 * TitlePropertiesPanel and places it in the tab container. refreshTab then asks the remote
 * property service for the pairs of the current title id and, on success, refreshes the panel with
 * them. A deleted title is reported through showSevereError and any other failure as an error
 * panel with a localized message; in both cases the busy indicator shown at the start is hidden
 * again.
 */
package com.sysavio.cms.portal.content.client.title.view.props;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.content.client.contentclass.model.KeyValuePair;
import com.sysavio.cms.portal.content.client.title.service.ITitlePropertyViewService;
import com.sysavio.cms.portal.content.client.title.service.ITitlePropertyViewServiceAsync;
import com.sysavio.cms.portal.content.client.title.service.ReadDeletedTitleException;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.TitleViewTab;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

import java.util.List;

public class TitlePropertiesTab extends TitleViewTab {

	public static final String TAB_NAME = "Properties";
	/**
	 * GWT.create produces the client proxy for the asynchronous property service, made once per
	 * tab instance.
	 */
	private ITitlePropertyViewServiceAsync service = 
		GWT.create(ITitlePropertyViewService.class);
	
	private TitlePropertiesPanel mainPanel;
	
	
	public TitlePropertiesTab(final TitleView parent) {
		super(parent);
	}

	@Override
	protected String getTabName() {
		return TAB_NAME;
	}
	
	@Override
	public String getTabDisplayName() {
		return getViewMessages().propertiesTabName();
	}

	@Override
	protected void initialize() {
		mainPanel = new TitlePropertiesPanel();
		getContainer().setWidget(mainPanel);
	}

	@Override
	public void refreshTab() {
		showBusyIndicator();
		Long titleId = getViewInput().getTitleId();
		service.getTitlePropertiesByTitleId(titleId, new NeptuneAsyncCallback<List<KeyValuePair>>(){

			// mainPanel is created in initialize, so initialize must have run before a refresh
			// result arrives.
			public void onNeptuneSuccess(List<KeyValuePair> result) {
				mainPanel.refresh(result);
				getContainer().setWidget(mainPanel);
				hideBusyIndicator();
			}

			public void onNeptuneFailure(Throwable caught) {
				if (caught instanceof ReadDeletedTitleException)
				{
					showSevereError(caught.getMessage());
				}
				else
				{
					String error = caught.getLocalizedMessage();
					String message = getViewMessages().propertiesFetchError(error);	
					showErrorPanel(message);
				}
				
				hideBusyIndicator();
			}
			
		});
	}
	
}
