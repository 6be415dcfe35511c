/*
 * Builds the search results screen: a header chosen by criteria mode, a resizable container
 * holding the quick search panel above the title list, and a bottom bar with an action list box,
 * single- and multi-select parameter list boxes and Cancel/Apply buttons. The constructor wires
 * these in order and ends by loading the search columns asynchronously. Picking an action hides
 * both parameter boxes, disables Apply and asks that action's service for parameters. Only the
 * reply to the newest request fills the matching parameter box and re-enables Apply. The shared
 * Apply click listener is pointed at whichever parameter box suits the chosen action.
 */
package com.sysavio.cms.portal.content.client.tab.search;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.cms.portal.content.client.i18n.I18nContentConstants;
import com.sysavio.cms.portal.content.client.model.UiServiceItem;
import com.sysavio.cms.portal.content.client.tab.list.TitleListPanel;
import com.sysavio.cms.portal.content.client.tab.list.actionlist.ActionListDataProvider;
import com.sysavio.cms.portal.content.client.tab.list.actionlist.ServiceMap;
import com.sysavio.cms.portal.content.client.tab.list.goButton.TitleListButtonClickListener;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleActionService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleService;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.IResizable;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.ResizableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelEvent;

import java.util.List;

/**
 * The Class SearchResultsPanel.  Main component for Search Results screen.  
 */
public class SearchResultsPanel extends Composite {
	/** The Constant STYLE_NAME_SEARCH_RESULTS_PANEL. */
	private static final String STYLE_NAME_SEARCH_RESULTS_PANEL = "search-results-panel";
	
	/** The Constant STYLE_NAME_SEARCH_RESULTS_VIEW. */
	private static final String STYLE_NAME_SEARCH_RESULTS_VIEW = "search-results-view";

	/** The main container. */
	private VerticalContainer mainContainer;
	
	/**
	 * The constructor assigns this only in the EPISODE, SERIES and SITE branches of its switch on
	 * mode.
	 */
	HeaderPanel headerPanel;
    
    /** The message area. */
    private MessageArea messageArea;

	/** The search column panel. */
	private SearchColumnPanel searchColumnPanel;

	/**
	 * Shares searchColumnPanel, so the columns loaded by loadSearchColumns are the ones this panel
	 * searches on; the title search handler is also registered here.
	 */
	private QuickSearchPanel quickSearchPanel;

	/** The title list panel. */
	private TitleListPanel titleListPanel;

	/** The resizable container. */
	private ResizableContainer resizableContainer;

	/** The mode. */
	private UiCriteriaMode mode;	
	
	/** The Actions button. */
	private ButtonWidget goButton;
	
	/** The Cancel button. */
	private ButtonWidget cancelButton;			

	/** The actions list box. */
	private ListBoxWidget<String> actionsListBox;

	/** The parameter list box. */
	private ListBoxWidget<String> parameterListBox;
	
	/** The multi select parameter list box. */
	private ListBoxWidget<String> multiSelectParameterListBox;
	
	/**
	 * Click handler behind Apply; the action change handler swaps which parameter box it reads
	 * from.
	 */
	TitleListButtonClickListener actionButtonHandler = null;

	/** The use multi select parameters. */
	boolean useMultiSelectParameters = false;

	/** Counts parameter requests; only the reply to the latest one is applied. */
	private int parameterRequestCount = 0;

	/** The service map. */
	private ServiceMap serviceMap = new ServiceMap();

	/** The service loader. */
	private ServiceLoader serviceLoader;

	/** The content constants. */
	private I18nContentConstants contentConstants = new I18nContentConstants("content");

	/**
	 * Instantiates a new search results panel.
	 * @param titleListPanel Contains the list of titles found by the search.
	 * @param mode What type of titles are being searched for.
	 * @param security Used for checking permissions.
	 * @param handler Event handler responsible for searching for titles when the search button is pressed.
	 */
	public SearchResultsPanel(TitleListPanel titleListPanel, UiCriteriaMode mode, NeptuneSecurity security, TitleSearchHandler handler) {
    	
		this.titleListPanel = titleListPanel;
 		this.mode = mode;
		// buildActionsListWidgets uses this loader, so it has to be set before that call later in
		// the constructor.
		serviceLoader = NeptuneApplication.getApplication().getServiceLoader();
		switch (mode) {
        case EPISODE:
            headerPanel = new HeaderPanel(contentConstants.advancedSearchResultsLabel());
            break;
        case SERIES:
        	headerPanel = new HeaderPanel(contentConstants.seriesSearchResultsLabel());
        	break;
        case SITE:
        	headerPanel = new HeaderPanel(contentConstants.siteContentSearchResultsLabel());
        	break;
		}
		
		headerPanel.setStyleName("content-header-style");
        
        messageArea = new MessageArea();
		messageArea.reset();
		
		
		searchColumnPanel = new SearchColumnPanel(mode, true, true);
		quickSearchPanel = new QuickSearchPanel(searchColumnPanel, security, mode);
		
		VerticalContainer verticalContainer=new VerticalContainer();
		verticalContainer.add(quickSearchPanel);
		verticalContainer.add(titleListPanel);
		verticalContainer.addStyleName(STYLE_NAME_SEARCH_RESULTS_VIEW);
		String tabTitle = contentConstants.searchResultsTabTitle();
		final String anchorPrefix = "Content.Search.Results";
		// tabTitle names the container's only tab, and the later addButton and addBottomWidget
		// calls pass the same tabTitle so their widgets land on this tab.
		resizableContainer = new ResizableContainer(verticalContainer, tabTitle, anchorPrefix, messageArea);
		resizableContainer.addHeightOffsettingWidget(headerPanel);
		
		// Only one tab is ever added, so its tab bar is hidden.
		resizableContainer.getTabContainer().getTabBar().setVisible(false);
		
		//Register listeners.
		quickSearchPanel.registerMessageListener(resizableContainer);
		// Registers the handler both on the quick search panel and on this composite for
		// TitleSearchEvent; the returned registration is not kept.
		addTitleSearchHandler(handler);
		titleListPanel.registerMessageListener(resizableContainer);
		    	
		mainContainer = new VerticalContainer();
        mainContainer.addStyleName(STYLE_NAME_SEARCH_RESULTS_PANEL);
        mainContainer.add(headerPanel);
        mainContainer.add(resizableContainer);
        
        // Called after mainContainer holds the header and container, making it the root widget of
        // this composite.
        initWidget(mainContainer);
                
        actionsListBox = new ListBoxWidget<String>(false);

        parameterListBox = new ListBoxWidget<String>(false);
        parameterListBox.setVisible(false);
        
        multiSelectParameterListBox = new ListBoxWidget<String>(true);
        multiSelectParameterListBox.setVisible(false);

        	cancelButton = new ButtonWidget(contentConstants.cancelButtonName());
        	cancelButton.removeStyleName("gwt-Button");
        	cancelButton.addStyleName("ebBtn");
        	cancelButton.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					cancelClickedAction();
				}
			});

			goButton = new ButtonWidget(contentConstants.applyButton());
			// Starts out reading parameterListBox; the action change handler switches it to
			// multiSelectParameterListBox for multi-select actions.
			actionButtonHandler = new TitleListButtonClickListener(actionsListBox, parameterListBox, titleListPanel, serviceMap);
			goButton.addClickHandler(actionButtonHandler);	
			goButton.removeStyleName("gwt-Button");
			goButton.addStyleName("ebBtn");
			goButton.addStyleName("ebBtn_color_green");

			// Needs goButton, cancelButton and actionButtonHandler to exist first, because
			// setWidgetsForNoAction and the change handler use them.
			buildActionsListWidgets(resizableContainer);
			
			// The bottom bar widgets are added in this order: Cancel, actions, both parameter
			// boxes, then Apply.
			resizableContainer.addButton(tabTitle, cancelButton);
			resizableContainer.addBottomWidget(tabTitle, actionsListBox);
			resizableContainer.addBottomWidget(tabTitle, parameterListBox);
			resizableContainer.addBottomWidget(tabTitle, multiSelectParameterListBox);
			resizableContainer.addButton(tabTitle, goButton);
			resizableContainer.updateSize();
		// Runs last; it only starts an asynchronous load, and the constructor returns before the
		// columns arrive.
		loadSearchColumns();
	}
	
	/**
	 * Gets the resizable container.
	 * @return the resizable container
	 */
	public ResizableContainer getResizableContainer() {
		return resizableContainer;
	}
    
	/**
	 * Adds the title search handler.
	 * @param handler the handler
	 * @return the handler registration
	 */
	private HandlerRegistration addTitleSearchHandler(TitleSearchHandler handler) {
		// In the constructor quickSearchPanel is already built before this call, so this branch is
		// taken there.
		if (quickSearchPanel != null) {
			quickSearchPanel.addTitleSearchHandler(handler);
		}
        return this.addHandler(handler, TitleSearchEvent.TYPE);
    }
    	
	/**
	 * Load search columns.
	 */
	private void loadSearchColumns() {
		
		// On failure an error message goes to the message area; success needs no further step.
		searchColumnPanel.init(new NeptuneAsyncCallback<Void>() {

			@Override
			public void onNeptuneFailure(Throwable caught) {
				messageArea.setErrorMessage(contentConstants.errorLoadingColumns());
				
			}

			@Override
			public void onNeptuneSuccess(Void result) {
			}
		});
    }

	/**
	 * Builds the actions list widgets.
	 * @param resizable the resizable
	 */
	private void buildActionsListWidgets(final IResizable resizable) {
			
		final ActionListDataProvider<ITitleService> listItemProvider = new ActionListDataProvider<ITitleService>(ITitleService.class, serviceLoader, mode, true);
		// serviceMap is passed to the provider here and queried by display text in the change
		// handler.
		List<UiServiceItem> items = listItemProvider.getItems(serviceMap);		
		for (UiServiceItem item : items) {
            // The service name is shown as text and its class name stored as the item value.
            actionsListBox.addItem(item.getName(), item.getClassName());
        }
		
		// The initial selection depends on the title list's current input.
		actionsListBox.setSelectedIndex(listItemProvider.getSelectedItemIndex(serviceMap, titleListPanel.getInput()));
		String displayName = actionsListBox.getItemText(actionsListBox.getSelectedIndex());
		// A blank display name stands for no action, which disables Apply and hides the parameter
		// box.
		if(displayName.trim().isEmpty()) {
		    setWidgetsForNoAction();
		}
		
		actionsListBox.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				// Make parameterListBox invisible. Get the corresponding service and make the parameter list box visible.
				parameterListBox.setVisible(false);
				multiSelectParameterListBox.setVisible(false);
				goButton.setEnabled(false);
				// Each change gets a new id; if action A (id 1) is picked and then B (id 2), A's
				// late reply sees 1 != 2 and is dropped.
				final int requestId = ++parameterRequestCount;
				int selectedIndex = actionsListBox.getSelectedIndex();
				String displayName = actionsListBox.getItemText(selectedIndex);
				if(displayName.trim().isEmpty()) {
				    setWidgetsForNoAction();
                    // Deferred so the resize runs after the hidden widgets have been laid out.
                    Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
                        public void execute() {
                            resizable.updateSize();
                        }
                    });
				    return;
				}
				ITitleActionService selectedAction = serviceMap.getService(displayName);
				// Multi-select actions store their choices in multiSelectParameterListBox, and the
				// Apply handler is told to read from it.
				if (isMultiSelectAction(selectedAction) ) {
					useMultiSelectParameters = true;
					actionButtonHandler.setParameterList(multiSelectParameterListBox);
				} else {
					useMultiSelectParameters = false;
					actionButtonHandler.setParameterList(parameterListBox);
				}
				
				// The request uses the title list's execution input; the reply may arrive after
				// the user has changed the selection again.
				selectedAction.getServiceParameters(titleListPanel.getInputToExecution(), new NeptuneAsyncCallback<List<String>>() {

					@Override
					public void onNeptuneFailure(Throwable caught) {
						if (requestId != parameterRequestCount) {
							return;
						}
						parameterListBox.setVisible(false);
						multiSelectParameterListBox.setVisible(false);
						// Apply stays disabled after a failure because it was disabled at the
						// start of the change.
						titleListPanel.reportFailure(caught);
					}

					@Override
					public void onNeptuneSuccess(List<String> result) {
						if (requestId != parameterRequestCount) {
							return;
						}
						// A null result leaves both boxes hidden, yet Apply is still enabled
						// below.
						if (result != null) {
							if (!useMultiSelectParameters) {
								setParameterList(parameterListBox, result);
								parameterListBox.setVisible(true);
								multiSelectParameterListBox.setVisible(false);
							} else {
								setParameterList(multiSelectParameterListBox, result);
								parameterListBox.setVisible(false);
								multiSelectParameterListBox.setVisible(true);
							}
						} 
						goButton.setEnabled(true);
		                Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
		                    public void execute() {
		                        resizable.updateSize();
		                    }
		                });
					}
				});

			}
		});

		resizable.updateSize();		
	}
    
	/**
	 * Checks if is multi select action.
	 * @param selectedAction the selected action
	 * @return true, if is multi select action
	 */
	private boolean isMultiSelectAction(ITitleActionService selectedAction) {
		// Actions are matched by their localized display names: run target sites and the four
		// satellite or terrestrial pitch services count as multi-select.
		boolean isSatelitePitch = selectedAction.getName().equals(contentConstants.satelitePitchBottomServiceName()) || selectedAction.getName().equals(contentConstants.satelitePitchTopServiceName());
		boolean isTerrestrialPitch = selectedAction.getName().equals(contentConstants.terrestrialPitchBottomServiceName()) || selectedAction.getName().equals(contentConstants.terrestrialPitchTopServiceName());
		if (selectedAction.getName().equals(contentConstants.runTargetSitesServiceName()) || isSatelitePitch  || isTerrestrialPitch) { 
			return true;
		}
		return false;
	}

	/**
	 * Sets the parameter list.
	 * @param listBox the lIst box
	 * @param parameters the parameter list
	 */
	private void setParameterList(ListBoxWidget<String> listBox, List<String> parameters) {
		// Cleared first so parameters of the previously chosen action do not linger.
		listBox.clear();
		for (String p : parameters) {
			String name = p;
			String value = p;
			// Splits "text" and "value" parts, e.g. "AParamSeparatorB" gives name "A", value "B";
			// "AParamSeparator" splits to just ["A"], so the value stays the whole string.
			if (p != null && p.contains("ParamSeparator")) {
				String[] pArray = p.split("ParamSeparator");
				if (pArray.length > 0) {
					name = pArray[0];
				}
				if (pArray.length > 1) {
					value = pArray[1];
				}
			}
			listBox.addItem(name, value);
		}
	}

	/**
	 * Cancel clicked action.
	 */
	private void cancelClickedAction() {
		// Resets the anchor to the empty string before firing ViewCancelEvent on the title list
		// panel.
		titleListPanel.getAnchorChangeNotifier().anchorChanged("");
		titleListPanel.fireEvent(new ViewCancelEvent());
	}
	
	/**
	 * Puts the bar back to the no-action state; Cancel is kept enabled so the user can still leave
	 * the screen.
	 */
	private void setWidgetsForNoAction() {
        actionsListBox.setSelectedItem("");
        parameterListBox.clear();
        parameterListBox.setVisible(false);
        goButton.setEnabled(false);
        cancelButton.setEnabled(true);
	}

}
