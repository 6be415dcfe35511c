/*
 * Fetches a title's site data from the sites service and shows one of two periodically refreshed
 * panels. The local site-records panel is used when the returned sites carry local data; otherwise
 * the master sites panel is used. Both panels send their timer ticks through handleRefreshEvent,
 * which calls refresh only when the displayed widget and its ancestors are visible. Targeting
 * calls from the sub-panels reload the master panel and the title header. A comparison replaces
 * the container's widget with a TitleCompareView, and lastRequest holds the two titles and the
 * spec name shared by the diff, XML and spec-change actions.
 */
package com.sysavio.cms.portal.content.client.title.view.sites;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.ContentComponent;
import com.sysavio.cms.portal.content.client.title.model.UIActionTitle;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.sites.UITitleSites;
import com.sysavio.cms.portal.content.client.title.service.ITitleSitesService;
import com.sysavio.cms.portal.content.client.title.service.ITitleSitesServiceAsync;
import com.sysavio.cms.portal.content.client.title.service.ReadDeletedTitleException;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.TitleViewTab;
import com.sysavio.cms.portal.content.client.title.model.compare.TitleCompareRequest;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareData;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareXmlData;
import com.sysavio.cms.portal.content.client.title.view.compare.ITitleCompareViewController;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareView;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareViewInput;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.RefreshWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.event.RefreshEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.RefreshHandler;

import java.util.List;

/**
 * A view tab to display the sites of a title. Shows either the local site records of the
 * title or the sites panel of a master title, both refreshed periodically.
 * 
 */
public class TitleSitesTab extends TitleViewTab implements ITitleCompareViewController {

	/**
	 * In seconds. Used when no rate is configured; getRefreshPeriod multiplies it by 1000.
	 */
	private static final int DEFAULT_REFRESH_RATE = 180;

	/**
	 * A configured rate below this is raised to it, so 10 becomes 30 seconds.
	 */
	private static final int MINIMUM_REFRESH_RATE = 30;
	
	private static final String STYLE_LOADING_LABEL = "content-TitleMetadataTab-loadingMessage";
	
	/**
	 * Both wrappers are built in initialize, but refreshTitleSites puts only one of them in the
	 * container, depending on whether the returned sites have a local part.
	 */
	private RefreshWidget<LocalTitleSitesPanel> localSitesPanel;
	private RefreshWidget<SitesPanel> masterSitesPanel;
	
	/**
	 * Proxy made through GWT deferred binding; used for the site fetch and both targeting calls.
	 */
	private ITitleSitesServiceAsync titleSitesService = GWT.create( ITitleSitesService.class );
	/**
	 * Replaced each time showCompareView runs. The compare callbacks and onSpecChanged dereference
	 * it, so they need a comparison to have been shown first.
	 */
	private TitleCompareView compareView;
	/**
	 * Built by buildCompareInput and read by both compare calls and onSpecChanged, so it must
	 * exist before any of them run.
	 */
	private TitleCompareRequest lastRequest;
	
	public final static String TAB_NAME = "Sites";

	public TitleSitesTab( TitleView titleView ) {
		super( titleView );
	}

	@Override
	protected void initialize() {
		getContainer().addStyleDependentName( "sites" );
		LocalTitleSitesPanel panel = new LocalTitleSitesPanel( this );
		localSitesPanel = new RefreshWidget<LocalTitleSitesPanel>( panel );
		// With refresh on load off, fetching is left to refreshTab and to the periodic handler
		// below.
		localSitesPanel.setRefreshOnLoad( false );
		localSitesPanel.setRefreshPeriod( getRefreshPeriod() );
		// Timer events pass through the visibility check instead of refreshing directly.
		localSitesPanel.addRefreshHandler( new RefreshHandler() {
			
			@Override
			public void onRefresh( RefreshEvent event ) {
				handleRefreshEvent( event );
			}
		} );
		
		// Built the same way as the local panel, with the same period and the same handler.
		SitesPanel masterPanel = new SitesPanel( this );
		masterSitesPanel = new RefreshWidget<SitesPanel>( masterPanel );
		masterSitesPanel.setRefreshOnLoad( false );		
		masterSitesPanel.setRefreshPeriod( getRefreshPeriod() );
		masterSitesPanel.addRefreshHandler( new RefreshHandler() {

			@Override
			public void onRefresh( RefreshEvent event ) {
				handleRefreshEvent( event );
			}
		});

	}
	
	/**
	 * Puts a label in place of any panel until the fetch callback swaps a panel back in.
	 */
	private void showLoadingMessage(){
		String message = getViewMessages().sitesLoading();
        LabelWidget label = new LabelWidget( message );
        label.addStyleName( STYLE_LOADING_LABEL );
        getContainer().setWidget( label );
	}

	@Override
	protected String getTabName() {
		return "Sites";
	}

	@Override
	public String getTabDisplayName() {
		return getViewMessages().sitesTabName();
	}

	@Override
	protected void refreshTab() {
		// Each callback path in refreshTitleSites hides this indicator again, on success and on
		// failure.
		showBusyIndicator();
		showLoadingMessage();
		refreshTitleSites();

	}

	private void refreshTitleSites() {
		Long titleId = getViewInput().getTitleId();
		titleSitesService.getTitleSites( titleId, new NeptuneAsyncCallback<UITitle>() {
			@Override
			public void onNeptuneSuccess(UITitle title) {
				UITitleSites result = title.getSites();
				// A non-null local part means the local panel receives only that part. Otherwise
				// the master panel receives the whole sites object.
				if (result.getLocal() != null) {
					localSitesPanel.getWidget().handleGetTitleSiteRecordsSuccess( result.getLocal() );
					getContainer().setWidget( localSitesPanel );
				} else {
					masterSitesPanel.getWidget().handleGetTitleSiteRecordsSuccess( result );
					getContainer().setWidget( masterSitesPanel );
				}
				// The header is updated from the overview on both branches.
				updateTitleHeader( title.getOverview() );
				hideBusyIndicator();
			}

			@Override
			public void onNeptuneFailure( Throwable caught ) {
				// Reading a deleted title is shown as a severe error with the server's message.
				// Any other failure is wrapped in the localized sites-fetch-failure message and
				// shown in the error panel.
				if ( caught instanceof ReadDeletedTitleException ) {
					showSevereError( caught.getMessage() );
				} else {
					String error = caught.getLocalizedMessage();
					String message = getViewMessages().sitesFetchFailure(error);
					showErrorPanel( message );
				}
				hideBusyIndicator();
			}
		});

	}
	
	/**
	 * Package-visible so the sub-panels can call it. It reloads the master panel with the sites
	 * returned after rule targeting and does not touch the busy indicator.
	 */
	void targetWithRules(){
		Long titleId = getViewInput().getTitleId();
		titleSitesService.targetWithRules( titleId, new NeptuneAsyncCallback<UITitle>() {
			@Override
			public void onNeptuneSuccess(UITitle result) {
				masterSitesPanel.getWidget().handleGetTitleSiteRecordsSuccess( result.getSites() );
				// If no active site names come back, the no-sites notice is shown instead of the
				// targeting-initiated message.
				if(result.getSites().getActiveSiteNames().size() == 0) {
                    masterSitesPanel.getWidget().reportNoSitesTargeted();
				} else {
				    masterSitesPanel.getWidget().showTargetingInitiatedMessage();
				}
				updateTitleHeader( result.getOverview() );
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				masterSitesPanel.getWidget().reportFailure( caught.getMessage() );
			}
		});
	}
	
	/**
	 * Unlike targetWithRules, success always shows the initiated message, whatever sites come
	 * back.
	 */
	void target(List<Integer> siteIds){
		Long titleId = getViewInput().getTitleId();
		titleSitesService.target( titleId, siteIds, new NeptuneAsyncCallback<UITitle>() {
			@Override
			public void onNeptuneSuccess(UITitle result) {
				masterSitesPanel.getWidget().handleGetTitleSiteRecordsSuccess( result.getSites() );
				masterSitesPanel.getWidget().showTargetingInitiatedMessage();
				updateTitleHeader( result.getOverview() );
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				masterSitesPanel.getWidget().reportFailure( caught.getMessage() );
			}
		});
	}
	
	/**
	 * Reads the content component's configured rate in seconds and returns milliseconds. For
	 * example, null gives 180000, 5 is raised to 30 and gives 30000, and 45 gives 45000.
	 */
	private int getRefreshPeriod() {
		NeptuneApplication application = NeptuneApplication.getApplication();
		ContentComponent component = application.getComponent( ContentComponent.class );
		Integer refreshRateValue = component.getTitleSitesViewRefreshRate();
		
		int refreshRate = DEFAULT_REFRESH_RATE;
		try {
			if ( refreshRateValue != null ) {
				refreshRate = refreshRateValue;
				if ( refreshRate < MINIMUM_REFRESH_RATE ) {
					refreshRate = MINIMUM_REFRESH_RATE;
				}
			}
		} catch ( Exception e ) {
			refreshRate = DEFAULT_REFRESH_RATE;
		}
		refreshRate *= 1000;
	
		return refreshRate;
	}

	// Refresh only when the displayed widget and all of its ancestors are visible
	private void handleRefreshEvent(RefreshEvent event) {
		boolean visible = true;
		Widget widget = getContainer().getWidget();
		// Walks up from the container's current widget through getParent, and stops at the first
		// hidden one. If the container holds no widget, visible stays true and refresh still runs.
		while ( widget != null && visible ) {
			visible &= widget.isVisible();
			widget = widget.getParent();
		}
		
		if ( visible ) {
			refresh();
		}
	}
	
    /**
     * masterTitleId must be non-null because equals is called on it. The generic heading is kept
     * only when it is the title being viewed.
     */
    public void showMasterTitleComparison(Long masterTitleId, String targetedVersion) {
        String heading = getViewMessages().compareTitleHeading();
        if(!masterTitleId.equals(getViewInput().getTitleId())){
        	heading = getViewMessages().compareMasterTitleHeading();
        }
        TitleCompareViewInput input = buildCompareInput( masterTitleId, targetedVersion, heading );
        showCompareView( input );
    }
    
    /**
     * Same rule as the master comparison, but a different title id gets the site-title heading.
     */
    public void showDistributedTitleComparison( Long titleId, String distributedVersion ) {
        String heading = getViewMessages().compareTitleHeading();
        if(!titleId.equals(getViewInput().getTitleId())){
        	heading = getViewMessages().compareSiteTitleHeading();
        }
        TitleCompareViewInput input = buildCompareInput( titleId, distributedVersion, heading );
        showCompareView( input );
    }

    /**
     * Both sides use the same title id. The first has no version and is named as the current
     * revision; the second is the requested version. The request is kept so that the compare
     * view's buttons can reissue it.
     */
    private TitleCompareViewInput buildCompareInput( Long titleId, String version, String heading ) {
        UIActionTitle actionTitle1 = new UIActionTitle();
        actionTitle1.setTitleId(titleId);
        UIActionTitle actionTitle2 = new UIActionTitle();
        actionTitle2.setTitleId(titleId);
        actionTitle2.setVersion( version );
        // Overwrites any earlier request. The spec name starts from the view input's specification
        // name; when that is null, compareDiff fills it in.
        lastRequest = new TitleCompareRequest();
        lastRequest.title1 = actionTitle1;
        lastRequest.title2 = actionTitle2;
        lastRequest.specName = getViewInput().getSpecificationName();
        TitleCompareViewInput input = new TitleCompareViewInput();
        // The header combines the chosen heading with the revision heading for the requested
        // version.
        input.header = getViewMessages().titleCompareSummaryMessage( heading, getViewMessages().compareRevisionHeading( version ) );
        input.displayName1 = getViewMessages().compareCurrentRevisionName();
        input.displayName2 = getViewMessages().compareRevisionName( version );
        return input;    
    }
    
    private void showCompareView( TitleCompareViewInput input ) {
        // Copies the spec name from lastRequest, so this must run after buildCompareInput.
        input.specName = lastRequest.specName;
        // Limits the compare view to the space the tab currently uses.
        input.restrictedHeight = getUsedHeight();
        input.restrictedWidth = getUsedWidth();
        
        compareView = new TitleCompareView( this );
        compareView.setInput( input );
        getContainer().setWidget( compareView );
        // A diff is requested at once, so the comparison opens on the differences view.
        compareDiff();
        markUpdated();
    }
    
    /**
     * Leaving the comparison only calls refresh; compareView and lastRequest keep their values.
     */
    private void hideCompareView() {
        refresh();
    }

    @Override
    public void onCancel() {
        hideCompareView();
    }

    @Override
    public void onShowDifferences() {
        compareDiff();
    }

    @Override
    public void onShowXml() {
        compareXml();
    }

    @Override
    public void onSpecChanged( String newSpec ) {
        // Keeps lastRequest and the view input in step, then reloads the XML view rather than the
        // diff.
        lastRequest.specName = newSpec;
        compareView.getInput().specName = newSpec;
        compareXml();
    }

    /**
     * Requests previews of both titles under the current spec name. Both callbacks hide the busy
     * indicator the method shows.
     */
    private void compareXml() {
        compareView.showBusyIndicator();
        getViewService().compareTitlePreviews( lastRequest.title1, lastRequest.title2, lastRequest.specName,
                new NeptuneAsyncCallback<UITitleCompareXmlData>() {
            public void onNeptuneFailure( Throwable caught ) {
                compareView.showErrorView( caught );
                compareView.hideBusyIndicator();
            }
            @Override
            public void onNeptuneSuccess( UITitleCompareXmlData result ) {
                compareView.showXmlView( result );
                compareView.hideBusyIndicator();
            }
        });
    }

    private void compareDiff() {
        compareView.showBusyIndicator();
        getViewService().compareTitles( lastRequest.title1, lastRequest.title2, lastRequest.specName,
                new NeptuneAsyncCallback<UITitleCompareData>() {
            public void onNeptuneFailure( Throwable caught ) {
                compareView.showErrorView( caught );
                compareView.hideBusyIndicator();
            }
            @Override
            public void onNeptuneSuccess( UITitleCompareData data ) {
                // A missing spec name is taken from the first specification returned.
                if ( lastRequest.specName == null && data != null && data.getSpecifications() != null
                        && !data.getSpecifications().isEmpty() ) {
                    lastRequest.specName = data.getSpecifications().get( 0 ).getName();
                }
                // The data is stored on the view input before the diff view is shown; null data is
                // stored as well.
                compareView.getInput().compareData = data;
                compareView.showDiffView();
                compareView.hideBusyIndicator();
            }
        });
    }
    
    // Exposed methods for sub-panels
    
    @Override
    public TitleView getTitleView() {
    	return super.getTitleView();
    }
    
    @Override
    protected void onTabUnselected() {
    	// Saves the master panel's selections even when the local panel is the one displayed, then
    	// marks the tab stale.
    	masterSitesPanel.getWidget().setPreviousSelections();    
    	markStale();
    }

    @Override
    protected int getTabHeight() {
    	return super.getTabHeight();
    }
    
    @Override
    protected int getTabWidth() {
    	return super.getTabWidth();
    }

    @Override
    protected void showBusyIndicator() {
    	super.showBusyIndicator();
    }
    
    @Override
    protected void markUpdated() {
    	super.markUpdated();
    }
    	
    @Override
    protected void hideBusyIndicator() {
    	super.hideBusyIndicator();
    }

}
