/*
 * Shows one revision of a title's metadata in a scrolling grid (validation messages, a revision
 * label and an asset panel), with buttons to roll back, roll back as a draft, compare with the
 * current revision, preview, or cancel. setInput fills the grid and needs initialize to have run
 * first, because it uses the buttons and containers built there. Compare and preview swap the
 * panel's widget for their own view, and handleViewCancelled puts mainContainer back. Rollback and
 * cancel report to the tab through showProgressHistory and reset the panel with clearPanel. Sizing
 * runs as a deferred command that reads the tab's dimensions, and it runs again on each window
 * resize while the panel is attached.
 */
package com.sysavio.cms.portal.content.client.title.view.history;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.model.UIActionTitle;
import com.sysavio.cms.portal.content.client.title.model.compare.TitleCompareRequest;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareData;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareXmlData;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleMetadata;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessage;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.cms.portal.content.client.title.service.ITitleViewService;
import com.sysavio.cms.portal.content.client.title.service.ITitleViewServiceAsync;
import com.sysavio.cms.portal.content.client.title.service.TitleValidationUIException;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetPanel;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.cms.portal.content.client.title.view.compare.ITitleCompareViewController;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareView;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareViewInput;
import com.sysavio.cms.portal.content.client.title.view.metadata.TitleValidationView;
import com.sysavio.cms.portal.content.client.title.view.metadata.TitleValidationViewInput;
import com.sysavio.cms.portal.content.client.title.view.preview.TitlePreviewWidget;
import com.sysavio.cms.portal.content.client.title.view.preview.TitlePreviewWidgetInput;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecificationListItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DockContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.GridContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelHandler;

import java.util.List;

/**
 * A panel for displaying a title's metadata at a specific
 * history revision.  
 */
class MetadataHistoryPanel extends HistoryPanel implements ITitleCompareViewController {

	/**
	 * Dock with the scroll area in the centre and the buttons to the south; it is the panel's
	 * widget while a revision is shown and is restored after compare or preview is cancelled.
	 */
	private DockContainer mainContainer;
	private ScrollContainer scrollContainer;
	
	/**
	 * Rebuilt by every setInput call; the rollback-failure path writes messages into
	 * validationViewInput and then refreshes this view.
	 */
	private TitleValidationView validationView;
	private TitleValidationViewInput validationViewInput;
	
	/**
	 * blankContentLabel fills the scroll container while no revision is loaded; blankPanelLabel
	 * stands in for the whole panel at those times.
	 */
	private LabelWidget blankContentLabel, blankPanelLabel;

	private SimpleContainer controlsContainer;
	private HorizontalContainer buttonContainer;
	/**
	 * saveButton carries the rollback label and starts a plain rollback; setInput shows it only
	 * for active metadata when the user may modify the title.
	 */
	private ButtonWidget saveButton, compareButton, previewButton, cancelButton, rollbackAsDraftButton;
	
	/**
	 * Both are null while no revision is shown; resizeScrollContainer checks assetPanel for null
	 * before sizing it.
	 */
	private AssetTree.AssetInfo assetInfo;
	private AssetPanel assetPanel;
		
	/**
	 * Revision on display, or null after clearPanel; async callbacks reassign it from a captured
	 * copy so their messages name the revision that was actually sent.
	 */
	private String titleRevision;
	
	/**
	 * Set in onLoad and removed in onUnload, so the window listener lives only while the panel is
	 * attached.
	 */
	private HandlerRegistration windowRegistration = null;
	/**
	 * One command instance, built once in initialize and reused for every deferred resize.
	 */
	private Scheduler.ScheduledCommand resizeCommand;
	
	private TitleView titleView;
	
	private TitleCompareView compareView;
	/**
	 * Titles and spec name of the current comparison; compareDiff, compareXml and onSpecChanged
	 * all read it, so it must be set before they run.
	 */
	private TitleCompareRequest lastRequest;
	
	/**
	 * Compared case-insensitively in canSaveAsDraft; a single validation message with this code
	 * rules out the save-as-draft path.
	 */
	private static final String INVALID_LICENSE_DATE = "INVALID_LICENSE_DATE";
	
	private static final String STYLE_SCROLL_CONTAINER = "content-MetadataHistoryPanel-scrollContainer";
	private static final String STYLE_CONTROLS_CONTAINER = "content-MetadataHistoryPanel-controlsContainer";
	private static final String STYLE_REVISION_CELL = "content-MetadataHistoryPanel-revisionLabelCell";
	private static final String STYLE_ASSETPANEL_CELL = "content-MetadataHistoryPanel-assetPanelCell";
	private static final String STYLE_REVISION_LABEL = "content-MetadataHistoryPanel-revisionLabel";
	private static final String STYLE_ASSET_PANEL = "content-MetadataHistoryPanel-assetPanel";
	private static final String STYLE_VALIDATION_CELL = "content-TitleMetadataTab-validationCell";
	
	public MetadataHistoryPanel(TitleHistoryTab parent) {
		super(parent);
	}

	/**
	 * Used only for the compare calls; both rollbacks go through the tab's own view service.
	 */
	private ITitleViewServiceAsync viewService = GWT.create(ITitleViewService.class);
	
	
	@Override
	protected void initialize() {
		addStyleDependentName("metadata");  //$NON-NLS-1$
		
		// Build the main panel:
		mainContainer = new DockContainer();
			
		blankContentLabel = new LabelWidget("");
		scrollContainer = new ScrollContainer(blankContentLabel);
		scrollContainer.addStyleName(STYLE_SCROLL_CONTAINER);
		// Zero size until the deferred resize works out the real dimensions, so an empty scroll
		// area takes no room.
		scrollContainer.setPixelSize(0, 0);
		resizeCommand = new Scheduler.ScheduledCommand() {
			public void execute() {
				resizeScrollContainer();
			}
		};
		mainContainer.add(scrollContainer, DockContainer.CENTER);
		
		// Build the buttons panel
		controlsContainer = new SimpleContainer();
		controlsContainer.addStyleName(STYLE_CONTROLS_CONTAINER);
		buttonContainer = new HorizontalContainer();
		controlsContainer.setWidget(buttonContainer);
		
		String rollbackText = getTab().getViewMessages().rollbackButton();
		saveButton = new ButtonWidget(rollbackText);
		saveButton.addStyleDependentName("commit-button"); //$NON-NLS-1$
		saveButton.addClickHandler(new ClickHandler() {			
			public void onClick(ClickEvent event) {
				rollbackClickedAction();
			}
		});		
		saveButton.setVisible(false);
		saveButton.setEnabled(false);
		buttonContainer.add(saveButton);
		
		String rollbackAsDraftText = getTab().getViewMessages().rollbackAsDraftButton();
		rollbackAsDraftButton = new ButtonWidget(rollbackAsDraftText);
		rollbackAsDraftButton.addStyleDependentName("commit-button"); //$NON-NLS-1$
		rollbackAsDraftButton.addClickHandler(new ClickHandler() {	
			public void onClick(ClickEvent event) {
				// Draft rollback of the shown revision; success is handled like a normal rollback,
				// but any failure gets the generic failure message with no validation handling.
				Long titleId = getTab().getViewInput().getTitleId();
				final String revision = titleRevision;
				getTab().getViewService().rollbackTitleAsDraft(titleId, titleRevision, new NeptuneAsyncCallback<Void>() {
					@Override
					public void onNeptuneSuccess(Void result) {
						// Restores the revision from the captured copy so the success message
						// names the rolled-back revision even if the field changed during the
						// call.
						titleRevision = revision;
						handleRollbackTitleSuccess();
					}
					public void onNeptuneFailure(Throwable caught) {
						titleRevision = revision;
						String msg = getTab().getViewMessages().rollbackFailureMessage(titleRevision);
						getTab().showProgressHistory(false, msg, true);
						// Once the failure is reported, the panel drops back to its blank state.
						clearPanel();
					}
				});
			}
		});		
		// Hidden until a plain rollback fails validation in a way that still allows saving as a
		// draft.
		rollbackAsDraftButton.setVisible(false);
		rollbackAsDraftButton.setEnabled(false);
		buttonContainer.add(rollbackAsDraftButton);

		String compareText = getTab().getViewMessages().compareButton();
		compareButton = new ButtonWidget(compareText);
		compareButton.addStyleDependentName("action-button"); //$NON-NLS-1$
		compareButton.addClickHandler(new ClickHandler() {			
			public void onClick(ClickEvent event) {
				compareClickedAction();
			}
		});
		buttonContainer.add(compareButton);
		
		String previewText = getTab().getViewMessages().previewButton();
		previewButton = new ButtonWidget(previewText);
		previewButton.addStyleDependentName("action-button"); //$NON-NLS-1$
		previewButton.addClickHandler(new ClickHandler() {			
			public void onClick(ClickEvent event) {
				previewClickedAction();
			}
		});
		buttonContainer.add(previewButton);
		
		String cancelText = getTab().getViewMessages().cancelButton();
		cancelButton = new ButtonWidget(cancelText);
		cancelButton.addStyleDependentName("dataloss-button"); //$NON-NLS-1$
		cancelButton.addClickHandler(new ClickHandler() {			
			public void onClick(ClickEvent event) {
				cancelClickedAction();
			}
		});
		buttonContainer.add(cancelButton);
		
		// Docked to the south; its offset height is subtracted from the scroll area in
		// resizeScrollContainer.
		mainContainer.add(controlsContainer, DockContainer.SOUTH);
		mainContainer.setCellHorizontalAlignment(controlsContainer, DockContainer.ALIGN_LEFT);
		mainContainer.setCellVerticalAlignment(controlsContainer, DockContainer.ALIGN_BOTTOM);

		blankPanelLabel = new LabelWidget("");
		// The panel stays blank until setInput supplies a revision.
		setWidget(blankPanelLabel);
		
	}

	/**************************
	 * Action Handlers
	 **************************/
	
	private void rollbackClickedAction() {
		Long titleId = getTab().getViewInput().getTitleId();
		final String revision = titleRevision;
		// The revision is captured first because clearPanel or another setInput may change
		// titleRevision before the callback runs.
		getTab().getViewService().rollbackTitle(titleId, titleRevision, new NeptuneAsyncCallback<Void>() {
			@Override
			public void onNeptuneSuccess(Void v) {
				titleRevision = revision;
				handleRollbackTitleSuccess();
			}

			public void onNeptuneFailure(Throwable caught) {
				titleRevision = revision;
				handleRollbackTitleFailure(caught);
			}										
		});
	}
	
	private void handleRollbackTitleSuccess() {
		String message = getTab().getViewMessages().successfullRollbackMessage(titleRevision);	
		getTab().showProgressHistory(true, message, true);
		clearPanel();
	}
	
	private void handleRollbackTitleFailure(Throwable caught) {
		TitleViewMessages messages = getTab().getViewMessages();	
		// Any failure that is not a validation error reports the generic message and clears the
		// panel.
		if (!(caught instanceof TitleValidationUIException)) {
			String message = messages.rollbackFailureMessage(titleRevision);
			getTab().showProgressHistory(false, message, true);
			clearPanel();
			return;
		} 
		
		// A validation failure carrying the license-date code cannot be saved as a draft either,
		// so it also ends in a report and a cleared panel.
		if (!(canSaveAsDraft((TitleValidationUIException) caught))) {
			String message = messages.rollbackValidationFailureMessage(titleRevision);
			getTab().showProgressHistory(false, message, true);
			clearPanel();
			return;
		} 
		
		// Otherwise the panel stays open: the validation view lists the messages and the draft
		// button is offered.
		validationViewInput.getTitleValidationMessages().clear();
		validationViewInput.setHeadingMessage(messages.rollbackSaveAsDraftMessage(titleRevision));
		// If the exception carries no messages, the heading still offers the draft option while
		// the title feedback shows the failure text.
		if (((TitleValidationUIException) caught).getValidationMessages().size() > 0) {
			validationViewInput.getTitleValidationMessages().addAll(((TitleValidationUIException) caught).getValidationMessages());
			titleView.setFeedbackMessage(getTab().getViewMessages().rollbackSaveAsDraftMessage(titleRevision));
		} else {
			titleView.setFeedbackMessage(getTab().getViewMessages().rollbackFailureMessage(titleRevision));
		}
		validationView.refresh();
		rollbackAsDraftButton.setVisible(true);
		rollbackAsDraftButton.setEnabled(true);
	}
	
	private void compareClickedAction() {
		
		// Created on first use and reused afterwards; setInput below replaces its input each time.
		if (compareView == null) {
			compareView = new TitleCompareView(this);
		}

		// title1 has no version and stands for the current title; title2 is pinned to the revision
		// on display.
		UIActionTitle title1 = new UIActionTitle();
		title1.setTitleId(getTab().getViewInput().getTitleId());
		UIActionTitle title2 = new UIActionTitle();
		title2.setTitleId(getTab().getViewInput().getTitleId());
		title2.setVersion(titleRevision);
		
		TitleCompareViewInput input = new TitleCompareViewInput();
		
		input.specName = getTab().getViewInput().getSpecificationName();
		String header = getTab().getViewMessages().titleCompareSummaryMessage(getTab().getViewMessages().compareTitleHeading(), 
																			  getTab().getViewMessages().compareRevisionHeading(titleRevision));
		input.header = header;
		input.displayName1 = getTab().getViewMessages().compareCurrentRevisionName();
		input.displayName2 = getTab().getViewMessages().compareRevisionName(titleRevision);
		// The compare view is confined to the area the tab reports as in use.
		input.restrictedHeight = getTab().getUsedHeight();
		input.restrictedWidth = getTab().getUsedWidth();
		compareView.setInput(input);
		
		lastRequest = new TitleCompareRequest();
		lastRequest.title1 = title1;
		lastRequest.title2 = title2;
		lastRequest.specName = input.specName;
		
		// Runs before the view is shown; the busy indicator covers the view until the async diff
		// returns.
		compareDiff();
		
		setWidget(compareView);

	}
	
	/**
	 * Shared by the preview's cancel event and the compare controller's onCancel; a resize is
	 * scheduled because the scroll area was detached and unsized while hidden.
	 */
	private void handleViewCancelled() {
		setWidget(mainContainer);
		updateScrollContainerSize();
	}
	
	private void previewClickedAction() {
		UIActionTitle title = new UIActionTitle();
		title.setTitleId(getTab().getViewInput().getTitleId());
		title.setVersion(titleRevision);
		TitlePreviewWidgetInput input = new TitlePreviewWidgetInput(title);

		input.setSelectedSpecification(getTab().getViewInput().getSpecificationName());
		input.setRestrictedHeight(getTab().getUsedHeight());
		input.setRestrictedWidth(getTab().getUsedWidth());
		
		// A new preview widget is built on each click, so nothing carries over between previews.
		TitlePreviewWidget previewWidget = new TitlePreviewWidget(getTab().getViewMessages());
		previewWidget.addViewCancelHandler(new ViewCancelHandler() {
			public void onCancel(ViewCancelEvent event) {
				handleViewCancelled();
			}
		});
		previewWidget.setInput(input);
		previewWidget.refresh();
		setWidget(previewWidget);		
	}
	
	private void cancelClickedAction() {
		// Cancel passes no message and clears the panel.
		getTab().showProgressHistory(false, null, false);
		clearPanel();
	}
			
	/**
	 * Refreshing only empties the panel; the next revision arrives through setInput.
	 */
	@Override
	public void refresh() {
		clearPanel();
	}
	
	private void clearPanel() {
		titleRevision = null;
		assetInfo = null;
		assetPanel = null;
		// Shrinks the scroll area back to zero and drops the grid, so the old revision's widgets
		// are released with the asset references.
		scrollContainer.setPixelSize(0, 0);
		scrollContainer.setWidget(blankContentLabel);
		setWidget(blankPanelLabel);
	}

	/**
	 * Shows the metadata of the given title revision.
	 */
	public void setInput(String revision, final UIAssetSpecification spec, final UITitleMetadata metadata, TitleView tView) {
		
		titleRevision = revision;
		titleView = tView;
		
		// Rows are 0 validation, 1 revision label, 2 asset panel; resizeScrollContainer reads the
		// heights of rows 0 and 1 by these positions.
		GridContainer contentPanel = new GridContainer(3, 1);

		validationView = new TitleValidationView(null);
		validationViewInput = new TitleValidationViewInput();
		validationView.setInput(validationViewInput);
		contentPanel.setWidget(0, 0, validationView);
		contentPanel.getCellFormatter().setStyleName(0, 0, STYLE_VALIDATION_CELL);
	
		// Hides the draft button left over from a previous revision's failed rollback.
		rollbackAsDraftButton.setVisible(false);
		rollbackAsDraftButton.setEnabled(false);
		
		String revisionMessage = getTab().getViewMessages().titleRevisionMessage(revision);
		LabelWidget revisionLabel = new LabelWidget(revisionMessage);
		revisionLabel.addStyleName(STYLE_REVISION_LABEL);
		contentPanel.setWidget(1, 0, revisionLabel);
		contentPanel.getCellFormatter().setStyleName(1, 0, STYLE_REVISION_CELL);
		
		UIAsset asset = metadata.getRootAsset();
		// The root asset's type selects its definition from the specification passed in.
		UIAssetDefinition definition = spec.getAssetDefinition(asset.getAssetType());
		assetInfo = new AssetTree.AssetInfo(getTab().getViewInput(), asset, definition);
		assetPanel = new AssetPanel(tView, assetInfo, null, true);
		// Zero scroll size until the deferred resize sets the real values.
		assetPanel.setScrollHeight(0);
		assetPanel.setScrollWidth(0);
		assetPanel.addStyleName(STYLE_ASSET_PANEL);

		contentPanel.setWidget(2, 0, assetPanel);
		contentPanel.getCellFormatter().setStyleName(2, 0, STYLE_ASSETPANEL_CELL);
		
		scrollContainer.setWidget(contentPanel);
		setWidget(mainContainer);
		// Sizing is deferred so the grid just set has been laid out before offsets are read.
		updateScrollContainerSize();
						
		// Example: an inactive revision, or a user without modify permission, gets no rollback
		// button.
		boolean enabled = metadata.isActive() && getTab().getViewInput().hasTitleModifyPermission();
		saveButton.setVisible(enabled);
		saveButton.setEnabled(enabled);
	}
	
	/**
	 * An empty message list returns true; only the license-date code returns false.
	 */
	private boolean canSaveAsDraft(TitleValidationUIException exception) {
		for (UITitleValidationMessage message : exception.getValidationMessages()) {
			if (message.getErrorCode().equalsIgnoreCase(INVALID_LICENSE_DATE)) {
				return false;
			}
		}	
		return true;
	}

	/**************************
	 * Sizing Support Methods
	 **************************/

	@Override
	protected void onLoad() {
	    super.onLoad();
	    // Each window resize schedules a deferred recompute of the scroll area.
	    windowRegistration = Window.addResizeHandler(new ResizeHandler() {
	      public void onResize(ResizeEvent event) {
	        updateScrollContainerSize();
	      }
	    });
	    updateScrollContainerSize();
	  }

	  @Override
	  protected void onUnload() {
	    // Removes the listener added in onLoad so a detached panel stops resizing.
	    windowRegistration.removeHandler();
	    windowRegistration = null;
	    super.onUnload();
	  }

	private void updateScrollContainerSize() {
		// Deferred so it runs after the current event's layout changes; each call queues its own
		// run.
		Scheduler.get().scheduleDeferred(resizeCommand);
	}
	
	private void resizeScrollContainer() {
		// Returns early while compare or preview is on screen, because mainContainer and the
		// scroll area are then detached.
		if (!scrollContainer.isAttached()) {
			return;
		}
		
		int width = getTab().getTabWidth();
		int height = getTab().getTabHeight();
		
		// The button strip sits below the scroll area, so its height comes out of the available
		// height.
		height -= controlsContainer.getOffsetHeight();

		if (assetPanel != null) {
			Widget widget = scrollContainer.getWidget();
			// Worked example: tab 1000 by 600, controls 40 high gives height 560 and scrollHeight
			// 543; rows 0 and 1 of 30 and 20 leave 493, and the scroll width is 1000 - 167 = 833.
			int scrollHeight = height - 17;
			if (widget instanceof GridContainer) {
				scrollHeight -= (((GridContainer)widget).getWidget(0, 0).getOffsetHeight() + ((GridContainer) widget).getWidget(1, 0).getOffsetHeight());
			}
			int scrollWidth = width - 167;
			assetPanel.setScrollHeight(scrollHeight);
			assetPanel.setScrollWidth(scrollWidth);
		}
		// The scroll container itself takes the full width and the height left after the controls.
		scrollContainer.setPixelSize(width, height);
	}

	/**************************
	 * Comparison Action Handlers (ITitleCompareViewController)
	 **************************/
	
	@Override
	public void onCancel() {
		handleViewCancelled();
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
	public void onSpecChanged(String newSpec) {
		// Updates both the stored request and the view's input so later diff and XML calls agree,
		// then reloads only the XML view.
		lastRequest.specName = newSpec;
		compareView.getInput().specName = newSpec;
		compareXml();
	}	
	public void compareXml() {
		// The busy indicator is hidden on both success and failure, so it never stays shown after
		// a reply.
		compareView.showBusyIndicator();
		viewService.compareTitlePreviews(lastRequest.title1, 
						  				 lastRequest.title2, 
						  				 lastRequest.specName, 
						  				 new NeptuneAsyncCallback<UITitleCompareXmlData>() {
			public void onNeptuneFailure(Throwable caught) {
				compareView.showErrorView(caught);
				compareView.hideBusyIndicator();
			}
			@Override
			public void onNeptuneSuccess(UITitleCompareXmlData result) {
				compareView.showXmlView(result);	
				compareView.hideBusyIndicator();
			}
		});		
	}	
	public void compareDiff() {		
		compareView.showBusyIndicator();
		viewService.compareTitles(lastRequest.title1, 
						  		  lastRequest.title2, 
						  		  lastRequest.specName, 
						  		  new NeptuneAsyncCallback<UITitleCompareData>() {
			public void onNeptuneFailure(Throwable caught) {
				compareView.showErrorView(caught);
				compareView.hideBusyIndicator();
			}
			@Override
			public void onNeptuneSuccess(UITitleCompareData data) {
				// Fills in the spec name from the reply before showing the diff, so a later XML
				// request has a spec.
				setSpecName(data);
				compareView.getInput().compareData = data;
				compareView.showDiffView();	
				compareView.hideBusyIndicator();
			}
		});
	}
	
	private void setSpecName(UITitleCompareData data) {
		// Acts only when no spec was requested; example: a null specName with specifications [A,
		// B] becomes A, and an empty or null list leaves it null.
		if (lastRequest != null && data != null) {
			if (lastRequest.specName == null) {
				List<UIAssetSpecificationListItem> specs = data.getSpecifications();
				if (specs != null && specs.size() > 0) { 
					lastRequest.specName = specs.get(0).getName();
				}
			}
		}
	}

}
