/*
 * Drives the series tab of a title. It loads the title's series information and lets the user
 * associate the title, as an episode, with a series and an optional season, or remove that
 * association. Each operation shows the busy indicator, calls the remote series service with the
 * current title id, refreshes SeriesPanel with the returned UISeriesInfo and hides the indicator
 * in both callback branches. Association results are checked against the returned info to choose
 * the message the panel shows. Failures produce a severe error for a deleted title and otherwise
 * an error panel built from propertiesFetchError.
 */
package com.sysavio.cms.portal.content.client.title.view.series;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.content.client.title.model.series.UISeriesInfo;
import com.sysavio.cms.portal.content.client.title.service.ISeriesTitleService;
import com.sysavio.cms.portal.content.client.title.service.ISeriesTitleServiceAsync;
import com.sysavio.cms.portal.content.client.title.service.ReadDeletedTitleException;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.TitleViewTab;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

/**
 * Represents the Series display, shown when the series tab is
 * selected in the main display.
 *
 */
public class TitleSeriesTab extends TitleViewTab{

	public static final String TAB_NAME = "Series";
	private SeriesPanel mainPanel;
	/**
	 * Client proxy for the asynchronous series service, created once per tab.
	 */
	private ISeriesTitleServiceAsync seriesTitleService = GWT.create(ISeriesTitleService.class);
	
	public TitleSeriesTab(TitleView parent) {
		super(parent);
	}

	@Override
	protected void initialize() {
		mainPanel = new SeriesPanel(this);		
		getContainer().setWidget(mainPanel);
	}

	@Override
	public void refreshTab() {
		showBusyIndicator();
		Long titleId = getViewInput().getTitleId();
		seriesTitleService.getSeriesTitleInfos(titleId, 
				new NeptuneAsyncCallback<UISeriesInfo>(){

					public void onNeptuneSuccess(UISeriesInfo result) {
						mainPanel.refresh(result);
						getContainer().setWidget(mainPanel);
						// Only a load updates the title header, from the overview carried in the
						// result; the association calls do not.
						updateTitleHeader(result.getTitleOverView());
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

	@Override
	protected String getTabName() {
		return TAB_NAME;
	}

	/**
	 * The title being edited is sent as the episode; seasonAssetId may be null to associate with
	 * the series alone.
	 */
	public void asscociateEpisodeToSeries(Long seriesDocumentId, Long seasonAssetId) {
		showBusyIndicator();
		Long episodeTitleId = getViewInput().getTitleId();
		seriesTitleService.associateTitleToSeries(episodeTitleId, 
				seriesDocumentId, 
				seasonAssetId, 
				new NeptuneAsyncCallback<UISeriesInfo>(){

					public void onNeptuneSuccess(UISeriesInfo result) {
						// isError starts true and is cleared only when the returned info confirms
						// the request: a series title id is set, the associated series document
						// equals seriesDocumentId, and the two season ids are either both null or
						// equal. Example: asking for series 7 with no season and getting back
						// series 7 with season 12 leaves isError true.
						boolean isError = true;
						if(result.getSeriesTitleId() != null){
							Long AssociatedSeriesDocId = result.getAssociatedSeriesDocId();
							Long AssociatedSeasonAssetId = result.getAssociatedSeasonAssetId();
							
							if(AssociatedSeriesDocId != null 
									&& AssociatedSeriesDocId.equals(seriesDocumentId)){
								
								if(seasonAssetId == null && AssociatedSeasonAssetId == null){
									isError = false;
									
								}
								else if(seasonAssetId != null && seasonAssetId.equals(AssociatedSeasonAssetId)){
									isError = false;
								}								
							}							
						}
						
						mainPanel.refresh(result);
						mainPanel.refreshAssociateMessage(isError);

						
						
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

	/**
	 * assocSeriesTitleId is not sent to the service; it is only handed to the panel for the
	 * disassociation message.
	 */
	public void disasscociateEpisodeFromSeries(Long assocSeriesTitleId) {
		
		showBusyIndicator();
		Long episodeTitleId = getViewInput().getTitleId();
		seriesTitleService.disassociateTitleFromSeries(episodeTitleId, 
			 new NeptuneAsyncCallback<UISeriesInfo>(){

			public void onNeptuneSuccess(UISeriesInfo result) {					
			
				boolean isError = true;
				// Removal counts as successful only when the result has no series title id, no
				// associated series document and no associated season; any remaining value keeps
				// isError true.
				if(result.getSeriesTitleId() == null){
					
					Long AssociatedSeriesDocId = result.getAssociatedSeriesDocId();
					Long AssociatedSeasonAssetId = result.getAssociatedSeasonAssetId();
					
					if(AssociatedSeriesDocId == null 
							&& AssociatedSeasonAssetId == null){
						
							isError = false;							
						}
				}				
				
				mainPanel.refresh(result);
				mainPanel.refreshDisassociateMessage(isError, assocSeriesTitleId);

				 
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
	@Override
	public String getTabDisplayName() {
		return getViewMessages().seriesTabName();
	}

}
