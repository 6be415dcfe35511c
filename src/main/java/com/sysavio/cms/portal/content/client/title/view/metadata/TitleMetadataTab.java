/*
 * Builds and runs the metadata editing screen of a title view: a scroll container holds a two-row
 * grid, with validation messages on top and an asset tree and properties panel below, and a bar of
 * action buttons sits underneath. refreshTab shows a loading label and fetches the title info
 * through the view input. handleGetTitleMetadataSuccess then builds a new AssetPanel, puts the
 * main container back and decides which buttons are shown from bulk-edit mode, select mode,
 * permissions and licences. A save click is deferred, checked locally by the asset panel, and sent
 * to a create, update, draft, batch or metadata-enhancement server call; the callbacks report back
 * through the shared validation view and feedback banner. currentTitle, assetInfo,
 * currentSpecification and filePaths are replaced after each successful fetch or save, and every
 * resize is deferred until layout has finished.
 */
package com.sysavio.cms.portal.content.client.title.view.metadata;

import com.ericsson.cms.me.client.view.metadatadeconflict.MetadataDeconflictCallback;
import com.ericsson.cms.me.client.view.metadatadeconflict.MetadataDeconflictWidget;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.portal.content.client.ContentComponent;
import com.sysavio.cms.portal.content.client.title.model.UIActionTitle;
import com.sysavio.cms.portal.content.client.title.model.UIMetadataEnhInfo;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleMetadata;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessage;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessageType;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFilePath;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIComplexField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIGroupAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIStringField;
import com.sysavio.cms.portal.content.client.title.service.ICategoryTitleService;
import com.sysavio.cms.portal.content.client.title.service.ICategoryTitleServiceAsync;
import com.sysavio.cms.portal.content.client.title.service.ReadDeletedTitleException;
import com.sysavio.cms.portal.content.client.title.service.TitleServiceException;
import com.sysavio.cms.portal.content.client.title.service.TitleValidationUIException;
import com.sysavio.cms.portal.content.client.title.service.asset.UIAssetFactory;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.TitleViewTab;
import com.sysavio.cms.portal.content.client.title.view.ViewChangeEvent;
import com.sysavio.cms.portal.content.client.title.view.ViewChangeHandler;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetPanel;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetValidationMessage;
import com.sysavio.cms.portal.content.client.title.view.preview.TitlePreviewWidget;
import com.sysavio.cms.portal.content.client.title.view.preview.TitlePreviewWidgetInput;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.GridContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelHandler;

import java.util.Collection;
import java.util.List;

/**
 * Tab implementation widget for the Metadata related stuff in the TitleView.
 */
public class TitleMetadataTab extends TitleViewTab
{
    /** Name of Associate button */
    private static final String LBL_ASSOCIATE = "Associate";

    /** Name of Disassociate button */
    private static final String LBL_DISASSOCIATE = "Disassociate";

    /** Category Title Service handle */
    private ICategoryTitleServiceAsync categoryTitleService = 
            (ICategoryTitleServiceAsync) GWT.create( ICategoryTitleService.class );

    /** licensed for category management */
    private boolean isLicensedForCategoryManagement = false;

    /**licensed for metadata enhancement */
    private boolean isLicensedForMetadataEnhancement = false;

    /** whether the title is associated with its category */
    private boolean isCategoryTitleAssociated = false;

    /** Title contained */
    private UITitle currentTitle;

    /** Main container */
    protected VerticalContainer mainContainer;

    

    /** Scroll container for main stuff */
    protected ScrollContainer scrollContainer;

    /** Validation messages display view */
    protected TitleValidationView validationView;

    /** Content panel for the Grid that contains all the stuff in this tab  */
    protected GridContainer contentPanel;

    /** Metadata panel */
    protected AssetPanel assetPanel;

    /** Container for tab controls  */
    protected VerticalContainer controlsContainer;

    /** Container for Metadata Enhancement check box and label  */
    protected HorizontalContainer enhMetaContainer;
    
    /** Container for tab buttons  */
    protected HorizontalContainer buttonContainer;

    /** Button for mapping title to wo request task */
    protected ButtonWidget selectButton;

    /** Button for saving title */
    protected ButtonWidget saveButton;

    /** Button for saving title as draft */
    protected ButtonWidget saveAsDraftButton;

    /** Button for saving all titles */
    protected ButtonWidget saveAllButton;

    /** Button for saving all titles as draft */
    protected ButtonWidget saveAllAsDraftButton;

    /** Button for saving all in Metadata as current state*/
    protected ButtonWidget saveCurrentButton;

    /** Button for previewing the metadata file */
    protected ButtonWidget previewButton;

    /** associate Button  */
    protected ButtonWidget associateButton;

    /** Enhance metadata on save checkbox */
    protected CheckBoxWidget enhOnSaveCheck = null;
    
    /** Metadata enhance on save label */
    protected LabelWidget enhOnSaveLabel = null;

    /** Data transfer object for the validation view */
    protected TitleValidationViewInput validationViewInput;

    /** Title Asset Tree Info */
    private AssetTree.AssetInfo assetInfo = null;

    /** Used specification */
    private UIAssetSpecification currentSpecification = null;

    /** Used file paths */
    private List<UIAssetFilePath> filePaths = null;

    /** Window resize handler registration */
    private HandlerRegistration windowRegistration = null;

    /** ScheduledCommand to resize the scroll container */
    protected Scheduler.ScheduledCommand resizeCommand;

    /** Name for this tab type  */
    public static final String TAB_NAME = "Metadata";

    /** Style name for the scroll container containing all the widgets */
    protected static final String STYLE_SCROLL_CONTAINER = "content-TitleMetadataTab-scrollContainer";

    /** Style name for the container holding the scroll container */
    protected static final String STYLE_SCROLL_CONTENTS = "content-TitleMetadataTab-scrollContents";

    /** Style name for the container holding the tab buttons */
    protected static final String STYLE_BUTTON_CONTAINER = "content-TitleMetadataTab-buttonContainer";

    /** Style name applied to the cell containing the validation messages */
    protected static final String STYLE_VALIDATION_CELL = "content-TitleMetadataTab-validationCell";

    /** Style name applied to the cell containing the title asset tree and properties tables */
    protected static final String STYLE_ASSETPANEL_CELL = "content-TitleMetadataTab-assetPanelCell";

    /** Style name applied to the asset tree and properties table panel */
    protected static final String STYLE_ASSET_PANEL = "content-TitleMetadataTab-assetPanel";
    
    /** Style name for the "loading..." message that is shown while waiting for the actual tab content to be retrieved */
    protected static final String STYLE_LOADING_LABEL = "content-TitleMetadataTab-loadingMessage";

    /** Rule validation error code  */
    protected static final String RULES_VIOLATION = "RULES_VIOLATION";

    /**
     * Constructor.
     * <p>
     *
     * @param view the view that this tab belongs to
     */
    public TitleMetadataTab(final TitleView view)
    {
        super(view);
    }

    /** @{inheritDoc} */
    @Override
    protected void initialize()
    {
        // Assign style name
        getContainer().addStyleDependentName("metadata");
        // Validation messages widget 
        this.validationView = new TitleValidationView(this);
        // The view keeps this input object. Later code changes it in place (clear, add messages,
        // set the heading) and then calls validationView.refresh(), so this instance must stay the
        // one passed to setInput.
        this.validationViewInput = new TitleValidationViewInput();
        this.validationView.setInput(this.validationViewInput);

        // Grid for the validation messages, asset tree and asset details
        this.contentPanel = new GridContainer(2, 1);
        // Row 0 always holds the validation messages. Row 1 is the slot that
        // handleGetTitleMetadataSuccess replaces with a new AssetPanel after each fetch or save.
        this.contentPanel.addStyleName(STYLE_SCROLL_CONTENTS);
        this.contentPanel.setWidget(0, 0, this.validationView);
        this.contentPanel.getCellFormatter().addStyleName(0, 0, STYLE_VALIDATION_CELL);
        // An empty label fills the asset row until the first successful fetch supplies a real
        // panel.
        this.contentPanel.setWidget(1, 0, new LabelWidget(""));
        this.contentPanel.getCellFormatter().addStyleName(1, 0, STYLE_ASSETPANEL_CELL);

        // Scrolled container that will contain the content grid
        this.scrollContainer = new ScrollContainer(this.contentPanel);
        this.scrollContainer.addStyleName(STYLE_SCROLL_CONTAINER);
        // The container starts at zero size. resizeScrollContainer sets its real pixel size once
        // the tab has been laid out.
        this.scrollContainer.setPixelSize(0, 0);

        // Command to use for resize of scroll container
        this.resizeCommand = new Scheduler.ScheduledCommand()
        {
            // This one command instance is reused by every deferred resize request: on tab
            // selection, on window resize, after a fetch and when a preview or deconflict screen
            // closes.
            public void execute()
            {
                resizeScrollContainer();
            }
        };

        //To check if the cms is licensed for category management and metadata enhancement
        NeptuneApplication application = NeptuneApplication.getApplication();
        // The licence flags are read once, here. They decide whether the associate button exists
        // at all and whether the enhancement row is attached, so later code tests
        // isLicensedForCategoryManagement before it touches associateButton.
        ContentComponent component = application
                .getComponent(ContentComponent.class);
        this.isLicensedForCategoryManagement = component.isLicensedForCategoryManagement();
        this.isLicensedForMetadataEnhancement = component.isLicensedForMetadataEnhancement();
        //To initialize the metadata enhance check box and label
        this.enhOnSaveCheck = new CheckBoxWidget();
        // These settings are overridden a few lines below. The net result is a hidden, disabled
        // check box and a hidden label.
        this.enhOnSaveCheck.setVisible(true);
        this.enhOnSaveCheck.setEnabled(true);
        this.enhOnSaveLabel = new LabelWidget(this.getViewMessages().enhanceOnSaveCheck());
        this.enhMetaContainer = new HorizontalContainer();
        this.enhMetaContainer.add(this.enhOnSaveCheck);
        this.enhMetaContainer.add(this.enhOnSaveLabel);
        // Only updateTabButtons shows the check box and label again, and only for a non-bulk,
        // non-series title that is editable, licensed and not in select mode.
        this.enhOnSaveCheck.setVisible(false);
        this.enhOnSaveCheck.setEnabled(false);
        this.enhOnSaveLabel.setVisible(false);

        //To initialize the select button
        final String selectText = this.getViewMessages().selectButton();
        // The select button stays hidden until updateTabButtons finds that the view input asks for
        // select mode and the title is editable.
        this.selectButton = new ButtonWidget(selectText);
        this.selectButton.addStyleDependentName("commit-button");
        this.selectButton.addClickHandler( new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                mapClickedAction();
            }
        });
        // Every commit button starts hidden and disabled, and disableTabButtons repeats this
        // before each fetch. They appear only once metadata has loaded and updateTabButtons has
        // checked the mode and permissions.
        this.selectButton.setVisible(false);
        this.selectButton.setEnabled(false);

        // To initialize the save all button
        final String saveAllText = this.getViewMessages().saveAllButton();
        this.saveAllButton = new ButtonWidget(saveAllText);
        this.saveAllButton.addStyleDependentName("commit-button");
        this.saveAllButton.addClickHandler( new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                saveAllClickedAction();
            }
        });
        this.saveAllButton.setVisible(false);
        this.saveAllButton.setEnabled(false);

        //To initialize the save all as current status button
        final String saveCurrentText = this.getViewMessages().saveAsCurrentStatusButton();
        this.saveCurrentButton = new ButtonWidget(saveCurrentText);
        this.saveCurrentButton.addStyleDependentName("commit-button");
        this.saveCurrentButton.addClickHandler( new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                saveCurrentClickedAction();
            }
        });
        this.saveCurrentButton.setVisible(false);
        this.saveCurrentButton.setEnabled(false);

        // To initialize the save all as draft button
        final String saveAllAsDraftText = this.getViewMessages().saveAllAsDraftButton();
        this.saveAllAsDraftButton = new ButtonWidget(saveAllAsDraftText);
        this.saveAllAsDraftButton.addStyleDependentName("commit-button");
        this.saveAllAsDraftButton.addClickHandler( new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                saveAllAsDraftClickedAction();
            }
        });
        this.saveAllAsDraftButton.setVisible(false);
        this.saveAllAsDraftButton.setEnabled(false);

        //To initialize the save button
        final String saveText = this.getViewMessages().saveButton();
        this.saveButton = new ButtonWidget(saveText);
        this.saveButton.addStyleDependentName("commit-button");
        this.saveButton.addClickHandler( new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                saveClickedAction();
            }
        });
        this.saveButton.setVisible(false);
        this.saveButton.setEnabled(false);

        //To initialize the save as draft button
        final String saveAsDraftText = this.getViewMessages().saveAsDraftButton();
        this.saveAsDraftButton = new ButtonWidget(saveAsDraftText);
        this.saveAsDraftButton.addStyleDependentName("commit-button");
        this.saveAsDraftButton.addClickHandler( new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                saveAsDraftClickedAction();
            }
        });
        this.saveAsDraftButton.setVisible(false);
        this.saveAsDraftButton.setEnabled(false);

        //To initialize cancel button
        final String cancelText = this.getViewMessages().cancelButton();
        // Cancel is kept only in a local variable, not a field. disableTabButtons and
        // updateTabButtons never touch it, so it is the one button always shown.
        final ButtonWidget cancelButton = new ButtonWidget(cancelText);
        cancelButton.addStyleDependentName("dataloss-button");
        cancelButton.addClickHandler( new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                cancelClickedAction();
            }
        });

        //To initialize preview button
        final String previewText = this.getViewMessages().previewButton();
        // Preview is left visible here, but disableTabButtons hides it on every refresh, and
        // updateTabButtons shows it again only outside bulk edit.
        this.previewButton = new ButtonWidget(previewText);
        this.previewButton.addStyleDependentName("action-button");
        this.previewButton.addClickHandler( new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                previewClickedAction();
            }
        });

        //associate button for category title
        if (this.isLicensedForCategoryManagement)
        {
            // The label starts as Associate. The success callbacks, and the association state read
            // during a fetch, switch it between the two label constants.
            this.associateButton = new ButtonWidget(LBL_ASSOCIATE);
            this.associateButton.addStyleDependentName("action-button");
            this.associateButton.addClickHandler( new ClickHandler()
            {
                public void onClick(ClickEvent event)
                {
                    associateClickedAction();
                }
            });
        }

        // To define a container for the buttons
        this.controlsContainer = new VerticalContainer();
        this.controlsContainer.addStyleName(STYLE_BUTTON_CONTAINER);

        // To add all the buttons to a new container
        this.buttonContainer = new HorizontalContainer();
        // The order of the adds gives the left-to-right order of the buttons, with cancel always
        // last.
        this.buttonContainer.add(this.selectButton);
        this.buttonContainer.add(this.saveAllButton);
        this.buttonContainer.add(this.saveAllAsDraftButton);
        this.buttonContainer.add(this.saveCurrentButton);
        this.buttonContainer.add(this.saveButton);
        this.buttonContainer.add(this.saveAsDraftButton);
        this.buttonContainer.add(this.previewButton);
        if (this.isLicensedForCategoryManagement)
        {
            this.buttonContainer.add(this.associateButton);
        }
        this.buttonContainer.add(cancelButton);

        // To add Metadata Enh container if the CMS is licensed for Metadata Enhancement
        if (this.isLicensedForMetadataEnhancement)
        {
            // Without the enhancement licence the check box and its label are never attached, so
            // the user cannot tick the box in that case.
            this.controlsContainer.add(this.enhMetaContainer);
        }
        // To add the container with the buttons to the main content container
        this.controlsContainer.add(this.buttonContainer);

        // Main container, with 2 rows and 1 column
        this.mainContainer = new VerticalContainer();
        // Add the scroll container ot the main container
        this.mainContainer.add(this.scrollContainer);
        // Add the controls container and set its horizontal alignment to left
        this.mainContainer.add(this.controlsContainer);
        // The controls sit at the bottom-left of their cell, under the scroll container.
        this.mainContainer.setCellHorizontalAlignment(this.controlsContainer,
                                                      VerticalPanel.ALIGN_LEFT);
        // Set the button container vertical alignment to bottom
        this.mainContainer.setCellVerticalAlignment(this.controlsContainer, VerticalPanel.ALIGN_BOTTOM);

        // Use different widget if no title content
        LabelWidget blankLabel = new LabelWidget();
        // A blank label fills the tab until onTabSelected finds fresh data or refreshTab shows the
        // loading message.
        getContainer().setWidget(blankLabel);

    }

    /**
     * Set the scroll container dimensions to be the same as the available view size.
     */
    private void updateScrollContainerSize()
    {
        // The resize runs after the current event has finished. Running resizeScrollContainer
        // straight away could read offset heights from a layout that is not yet final.
        Scheduler.get().scheduleDeferred(this.resizeCommand);
    }

    /**
     * Execute method for scheduled command. Used to make sure all other elements of the UI have been
     * updated before resizing the scroll container.
     */
    protected void resizeScrollContainer()
    {
        // Worked example: a 800x600 tab with a 40 px controls bar gives a scroll container of
        // 800x560 and asset panel scroll areas of 633 wide by 543 high.
        int width = this.getTabWidth();
        int height = this.getTabHeight();

        // Subtracting the controls height keeps the buttons below the scroll container and inside
        // the tab.
        height = height - this.controlsContainer.getOffsetHeight();

        // Before the first fetch there is no asset panel, so only the scroll container is sized.
        if (this.assetPanel != null)
        {
            // The asset panel gets fixed offsets below the scroll container's size: 17 px less
            // height and 167 px less width.
            int adjustedHeight = height - 17;
            int adjustedWidth = width - 167;
            this.assetPanel.setScrollHeight(adjustedHeight);
            this.assetPanel.setScrollWidth(adjustedWidth);
        }

        this.scrollContainer.setPixelSize(width, height);
    }

    /**
     * The loading label replaces the whole tab content. The main container comes back only through
     * handleGetTitleMetadataSuccess, onTabSelected or handleViewCancelled.
     */
    private void showLoadingMessage()
    {
        final String message = getViewMessages().metadataLoading();
        final LabelWidget label = new LabelWidget(message);
        label.addStyleName(STYLE_LOADING_LABEL);
        getContainer().setWidget(label);
    }

    /** @{inheritDoc} */
    @Override
    public void refreshTab()
    {
        // handleGetTitleMetadataSuccess or handleGetTitleMetadataFailure hides this busy indicator
        // when the fetch returns.
        showBusyIndicator();
        showLoadingMessage();
        // Retrieve the title metadata
        this.refreshTitleMetadata();
    }

    /** @{inheritDoc} */
    @Override
    protected void onTabSelected()
    {
        super.onTabSelected();
        // While isStale() reports stale data, the current placeholder stays on screen, so old
        // content is never shown. The resize below runs either way.
        if (!isStale())
        {
            // Show the main container with the UI components
            getContainer().setWidget(this.mainContainer);
        }
        updateScrollContainerSize();
    }

    /** @{inheritDoc} */
    @Override
    protected void onLoad()
    {
        super.onLoad();
        // Register for window resize events
        this.windowRegistration = Window.addResizeHandler(new ResizeHandler()
        {
            public void onResize(ResizeEvent event)
            {
                updateScrollContainerSize();
            }
        });
    }

    /** @{inheritDoc} */
    @Override
    protected void onUnload()
    {
        // Remove the window resize handler
        this.windowRegistration.removeHandler();
        // Clearing the field lets the next onLoad store a fresh registration.
        this.windowRegistration = null;
        super.onUnload();
    }

    /**
     * Save All takes the same path as Save. Whether it becomes a batch update is decided later,
     * from bulk-edit mode and a missing title id.
     */
    protected void saveAllClickedAction()
    {
        performSaveAction(false, false);
    }

    protected void saveAllAsDraftClickedAction()
    {
        // The draft flag is true and the current-status flag is false, the same pair as Save As
        // Draft.
        performSaveAction(true, false);
    }

    /**
     * Only this action sets isSaveCurrent. The flag is passed on only to the batch update and to
     * the heading chosen when a batch update fails.
     */
    protected void saveCurrentClickedAction()
    {
        performSaveAction(false, true);
    }

    /**
     * To handle save button action.
     */
    protected void saveClickedAction()
    {
        performSaveAction(false, false);
    }

    /**
     * To handle save as draft button action.
     */
    protected void saveAsDraftClickedAction()
    {
        performSaveAction(true, false);
    }

    private void performSaveAction(final boolean isSaveAsDraft, final boolean isSaveCurrent)
    {
        // The busy indicator is shown before the deferral. The early returns and the server
        // callbacks further down hide it again.
        showBusyIndicator();
        // Run the actions after the "edit complete" event gets processed and the scroll container has been updated
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand()
        {

            @Override
            public void execute()
            {
                performSaveActionInternally(isSaveAsDraft, isSaveCurrent);
            }

        });
    }

    private void performSaveActionInternally(final boolean isSaveAsDraft,
                                             final boolean isSaveCurrent)
    {
        // Initialize the validation view and clear any message
        this.validationViewInput.clear();
        this.validationView.refresh();
        this.getTitleView().setFeedbackMessage(null); 

        // Before any metadata has loaded there is nothing to save, so the click just hides the
        // busy indicator and does nothing else.
        if (this.assetInfo == null || this.assetInfo.getAsset() == null)
        {
            hideBusyIndicator();
            return;
        }

        // The list is used in place: addAll writes straight into the validation input, and the
        // refresh below shows it without any setter call.
        List<AssetValidationMessage> messages = this.validationViewInput.getAssetValidationMessages();
        if (assetPanel != null)
        {
            // validate is told whether this is a draft save. Every message it returns stops the
            // save before any server call.
            messages.addAll(assetPanel.validate(isSaveAsDraft));
        }

        // Any client-side message stops the save here. The view scrolls to the top-left corner so
        // the messages in grid row 0 can be seen.
        if (messages.size() > 0)
        {
            boolean isBulkEdit = this.getViewInput().isBulkEdit();
            String feedbackMessage = isBulkEdit ?
                                        this.getViewMessages().titleBulkEditFailureMessage() :
                                        this.getViewMessages().titleSaveValidationFailureMessage();
            this.getTitleView().setFeedbackMessage(feedbackMessage);
            // The condition is written the other way round, but the pairing matches the line
            // above: bulk edit gets the bulk heading, a single title gets the normal one.
            String errorMessage = !isBulkEdit ?
                                      this.getViewMessages().titleValidationFailureHeading() :
                                      this.getViewMessages().titleValidationBulkFailureHeading();
            this.validationViewInput.setHeadingMessage(errorMessage);
            this.validationView.refresh();
            this.scrollContainer.scrollToLeft();
            this.scrollContainer.scrollToTop();
            hideBusyIndicator();
            return;
        }

        // A new UITitle is built with only the content class id, partner id, title id and edited
        // root asset. Any other field of currentTitle is not sent.
        UITitle title = new UITitle();
        title.setContentClassId(this.currentTitle.getContentClassId());
        title.setPartnerId(this.currentTitle.getPartnerId());
        title.setMetadata(new UITitleMetadata());
        // The id comes from the view input, not from currentTitle. A null id here means either a
        // new title or a bulk edit.
        title.setId(this.getViewInput().getTitleId());
        title.getMetadata().setRootAsset(this.assetInfo.getAsset());

        // Enhancement is off unless the check box is ticked.
        boolean enhMetadata = false;
        if ( this.enhOnSaveCheck != null)
        {
            enhMetadata = this.enhOnSaveCheck.getValue();
        }

        // Routing: in bulk edit the title goes to the batch update with the ordered ids. Otherwise
        // a draft save always wins over enhancement, a ticked box runs the enhancement search, and
        // any other case is a plain create or update. For example, an existing title saved as
        // draft with the box ticked calls updateTitleMetadataAsDraft, with no enhancement.
        if (title.getId() == null)
        {
            if (this.titleView.getInput().isBulkEdit())
            {
                // The built title acts as the set of changes applied to each listed title, in the
                // order the view input gives.
                List<Long> titleIds = this.titleView.getInput().getOrderedBulkEditTitleIds();

                batchUpdateTitleMetadata(title, titleIds, isSaveAsDraft, isSaveCurrent);
            }
            else
            {
                if (isSaveAsDraft)
                {
                    createTitleAsDraft(title);
                }
                else if (enhMetadata)
                {
                    // New titles have no workflow context, so the request key, action and asset id
                    // list are null.
                    searchForMetadataEnhancement(title, true, null, null, null);
                }
                else
                {
                    createTitle(title, null);
                }
            }
        }
        else
        {
            if (isSaveAsDraft)
            {
                updateTitleMetadataAsDraft(title);
            } else if(enhMetadata)
            {
                // The workflow request key, action and asset id list are passed through the
                // search, so the update that follows it gets them unchanged.
                searchForMetadataEnhancement(title, false, this.getTitleView().getInput().getRequestKey(), 
                                             this.getTitleView().getInput().getAction(), this.getTitleView().getInput().getListOfAssetIds());
            }
            else
            {
                // A null enhancement request key marks an update made without metadata
                // enhancement.
                updateTitleMetadata(title, this.getTitleView().getInput().getRequestKey(),
                                        this.getTitleView().getInput().getAction(), this.getTitleView().getInput().getListOfAssetIds(), null);
            }
        }

    }

    /**
     * To handle cancel button action.
     */
    protected void cancelClickedAction()
    {
        // The feedback banner is cleared with an empty string before the view's own cancel
        // handling runs.
        this.getTitleView().setFeedbackMessage("");
        this.onCancelled();
    }

    /**
     * Handles the click action on the preview button
     */
    protected void previewClickedAction()
    {
        // Before metadata has loaded, Preview does nothing.
        if (this.assetInfo == null || this.assetInfo.getAsset() == null)
        {
            return;
        }
        // The preview title carries only the title id and the root asset currently held in
        // assetInfo.
        UIActionTitle title = new UIActionTitle();
        title.setMetadata(new UITitleMetadata());
        title.setTitleId(this.getViewInput().getTitleId());
        title.getMetadata().setRootAsset(this.assetInfo.getAsset());

        TitlePreviewWidgetInput input = new TitlePreviewWidgetInput(title);
        input.setSelectedSpecification( this.getViewInput().getSpecificationName());
        // The preview is sized to the area the tab uses now, in the same way as the deconflict
        // widget.
        input.setRestrictedHeight(getUsedHeight());
        input.setRestrictedWidth(getUsedWidth());

        TitlePreviewWidget previewWidget = new TitlePreviewWidget(this.getViewMessages());
        // Closing the preview runs handleViewCancelled, which puts the main container back and
        // resizes it.
        previewWidget.addViewCancelHandler(new ViewCancelHandler(){

            @Override
            public void onCancel(ViewCancelEvent event)
            {
                handleViewCancelled();

            }});
        previewWidget.setInput(input);
        previewWidget.refresh();
        // The preview replaces the whole tab content. The main container is kept in its field so
        // it can be put back.
        getContainer().setWidget(previewWidget);
    }

    /**
     * Walks the title asset's root field through Categories, then Category, then Text, requiring
     * complex fields for the first two and a string field for the last. For example,
     * Categories/Category/Text holding Drama returns Drama; a missing step or a wrong field type
     * at any level returns null.
     */
    private String getCategory(UIAsset titleAsset)
    {
        if (titleAsset == null)
            return null;

        UIComplexField fields = titleAsset.getRootField();
        if (fields == null)
            return null;

        UIField categories = fields.getChildren().getField("Categories");
        if (categories == null || !(categories instanceof UIComplexField))
            return null;

        UIField category = ((UIComplexField)categories).getChildren().getField("Category");
        if (category == null || !(category instanceof UIComplexField))
            return null;

        UIField text = ((UIComplexField)category).getChildren().getField("Text");
        if (text == null || !(text instanceof UIStringField))
            return null;

        return ((UIStringField)text).getValue();
    }

    /**
     * Returns the first direct child of the root group asset whose asset type equals TITLE,
     * ignoring case. It returns null when there is no title or metadata, when the root is not a
     * group asset, when the root has no children, or when no child matches.
     */
    private UIAsset getTitleAsset()
    {
        if (this.currentTitle == null)
            return null;

        if (this.currentTitle.getMetadata() == null)
            return null;

        UIAsset root = this.currentTitle.getMetadata().getRootAsset();
        if (root == null || !(root instanceof UIGroupAsset))
            return null;

        List<UIAsset> assets = ((UIGroupAsset)root).getChildren().getAll();
        if (assets == null || assets.isEmpty())
            return null;

        for (UIAsset asset : assets)
        {
            if ( "TITLE".equalsIgnoreCase(asset.getAssetType()) )
                return asset;
        }
        return null;
    }

    private void associateClickedAction()
    {
        // The flag comes from the last fetch and is flipped only by the success callbacks, so the
        // button works as a toggle.
        if (this.isCategoryTitleAssociated)
            doDisassociate();
        else
            doAssociate();

    }


    private void doAssociate()
    {
        // Earlier messages and feedback are cleared before any check, so a rejected click shows
        // only its own reason.
        this.validationViewInput.clear();
        this.validationView.refresh();
        this.getTitleView().setFeedbackMessage(null);

        if (this.currentTitle == null)
            return;

        // A title without an id has not been saved yet and cannot be associated. The user is told
        // so and no server call is made.
        if (this.currentTitle.getId() == null)
        {
            this.getTitleView().setFeedbackMessage("Failed to associate title with category."); 
            this.validationViewInput.setHeadingMessage("You have to save title first.");
            this.validationView.refresh();
            return;
        }

        // Unboxing here is safe because a null id returned just above.
        final long titleId = this.currentTitle.getId();

        final UIAsset titleAsset = this.getTitleAsset();
        final String category = this.getCategory(titleAsset);
        // A null, empty or whitespace-only category name stops here, before any server call.
        if (category == null || category.trim().length() < 1)
        {
            this.getTitleView().setFeedbackMessage("Failed to associate title with category " + category); 
            this.validationViewInput.setHeadingMessage("Category name could not be blank");
            this.validationView.refresh();
            return;
        }

        // Only a successful call switches the label and the flag. A failure leaves both as they
        // were and shows the server's message as the heading.
        NeptuneAsyncCallback<Void> callback = new NeptuneAsyncCallback<Void>()
        {
            @Override
            public void onNeptuneSuccess(Void result)
            {
                associateButton.setText(LBL_DISASSOCIATE);
                isCategoryTitleAssociated = true;
                getTitleView().setFeedbackMessage("Title has been associated with category " + category);
                hideBusyIndicator();
            }

            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                getTitleView().setFeedbackMessage("Failed to associate title with category " + category);
                validationViewInput.setHeadingMessage(caught.getLocalizedMessage());
                validationView.refresh();
                hideBusyIndicator();
            }
        };

        // The busy indicator is shown only once all local checks have passed, and both callback
        // branches hide it again.
        showBusyIndicator();
        this.categoryTitleService.associateTitleAndCategory(titleId, category, callback);
    }

    /**
     * Works like doAssociate, but needs only the saved title id and no category name.
     */
    private void doDisassociate()
    {
        this.validationViewInput.clear();
        this.validationView.refresh();
        this.getTitleView().setFeedbackMessage(null);

        if (this.currentTitle == null)
            return;

        if (this.currentTitle.getId() == null)
        {
            this.getTitleView().setFeedbackMessage("Failed to disassociate title.");
            this.validationViewInput.setHeadingMessage("You have to save title first.");
            this.validationView.refresh();
            return;
        }

        final long titleId = this.currentTitle.getId();

        NeptuneAsyncCallback<Void> callback = new NeptuneAsyncCallback<Void>()
        {
            @Override
            public void onNeptuneSuccess(Void result)
            {
                associateButton.setText(LBL_ASSOCIATE);
                isCategoryTitleAssociated = false;
                getTitleView().setFeedbackMessage("Title has been disassociated");
                hideBusyIndicator();
            }

            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                getTitleView().setFeedbackMessage("Failed to disassociate title.");
                validationViewInput.setHeadingMessage(caught.getLocalizedMessage());
                validationView.refresh();
                hideBusyIndicator();
            }
        };
        showBusyIndicator();
        this.categoryTitleService.disassociateTitle(titleId, callback);
    }

    private void handleViewCancelled()
    {
        // The main container's controls bar has to be attached before its offset height can be
        // measured, so the resize is requested again after it is put back.
        getContainer().setWidget(mainContainer);
        updateScrollContainerSize();
    }

    /**
     * To send task validation success confirmation to work flow, if the current task
     * action is CORRECT.
     */
    private void notifyWorkflowIfNecessary()
    {
        // A confirmation goes out only when the view came from a workflow request (non-null key)
        // whose action is exactly CORRECT. It is called only after a successful non-draft update.
        Long requestKey = this.getTitleView().getInput().getRequestKey();
        if (requestKey != null)
        {
            String action = this.getTitleView().getInput().getAction();
            if ("CORRECT".equals(action))
            {
                sendValidationSuccessConfirmationToWorkflow(requestKey);
            }
        }
    }

    private void sendValidationSuccessConfirmationToWorkflow(final long requestKey)
    {
        // Success needs no action. A failure is shown as a browser alert, and the saved title
        // stays saved.
        this.getViewService().sendValidationSuccessConfirmation(requestKey, new NeptuneAsyncCallback<Void>()
            {

            @Override
            public void onNeptuneSuccess(Void result)
            {
                // Nothing to do on success
            }

            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                Window.alert(caught.getLocalizedMessage());
            }});
    }

    protected void mapClickedAction()
    {
        // Manual select scenario, send the selected asset notification to the work flow
        long titleId =this.getTitleView().getInput().getTitleId();
        // The select button is shown only after a fetch in select mode, so the asset panel exists
        // here. The chosen asset's id is the one reported to the workflow.
        long metadataId = this.assetPanel.getSelectedAssetInfo().getAsset().getId();
        long workflowRequestKey = this.getViewInput().getRequestKey();

        sendSelectAssetNotificationToWorkflow(titleId, metadataId, workflowRequestKey);
    }

    private void sendSelectAssetNotificationToWorkflow(final long titleId, final long metadataId, final long workflowRequestKey)
    {
        // On success the user gets an alert and the view is cancelled, closing it. On failure only
        // an alert is shown, and the view stays open for another try.
        this.getViewService().sendSelectAssetNotification(titleId, metadataId, workflowRequestKey, new NeptuneAsyncCallback<Void>()
        {

            @Override
            public void onNeptuneSuccess(Void result)
            {
                // Success!
                Window.alert("Title successfully selected.");
                onCancelled();
            }

            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                Window.alert(caught.getLocalizedMessage());
            }
        });
    }

    /**
     * Asks the server which enhancement profiles match the title and chooses from the answer. If
     * no sub-profile ids come back, the save goes ahead with no enhancement key. If ids come back
     * with a single match, the save carries the returned request key. If there are several
     * matches, the user must choose in the deconflict widget. For example, ids {5} with
     * isMultipleMatches false lead to createTitle(title, key) for a new title.
     */
    private void searchForMetadataEnhancement(final UITitle title, final boolean isNewTitle,
                                              final Long woRequestKey, final String action, 
                                              final String listOfAssetIds)
    {
        this.getViewService().searchMetadataEnhancement(title, new NeptuneAsyncCallback<UIMetadataEnhInfo>(){

            @Override
            public void onNeptuneSuccess(UIMetadataEnhInfo result)
            {
                // The key is read before branching but is used only in the branch where profiles
                // were found.
                String meRequestKey = result.getRequestKey();
                Collection<Long> profileIds = result.getSubProfileIds();
                if (profileIds == null || profileIds.isEmpty())
                {
                    if (isNewTitle)
                    {
                        createTitle(title, null);
                    }
                    else
                    {
                        updateTitleMetadata(title, woRequestKey, action, listOfAssetIds, null);
                    }
                }
                else
                {
                    boolean isResolved = !result.getIsMultipleMatches();
                    if (isResolved)
                    {
                        if (isNewTitle)
                        {
                            createTitle(title, meRequestKey);
                        }
                        else
                        {
                            updateTitleMetadata(title, woRequestKey, action, listOfAssetIds, meRequestKey);
                        }
                    }
                    else
                    {
                        resolveConflictBeforeSave(result, title, isNewTitle, woRequestKey, action, listOfAssetIds);
                    }
                }
            }

            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                // A failed search is reported through the normal save failure handler with the
                // draft flag false. So if every validation message is a rules violation, the
                // heading can suggest saving as a draft.
                handleSaveTitleFailure(caught, false, true);
            }});
    }

    private void resolveConflictBeforeSave(UIMetadataEnhInfo result, 
                                           final UITitle title,
                                           final boolean isNewTitle,
                                           final Long woRequestKey,
                                           final String action,
                                           final String listOfAssetIds)
    {
        // The busy indicator is hidden while the user decides in the deconflict widget. Each
        // choice that calls the server shows it again.
        hideBusyIndicator();
        final String meRequestKey = result.getRequestKey();
        // Cancelling only discards the enhancement request on the server. Nothing is saved, and
        // both outcomes just hide the indicator.
        final NeptuneAsyncCallback<Void> cancelCallback = new NeptuneAsyncCallback<Void>() {

            @Override
            public void onNeptuneSuccess(Void result)
            {
                hideBusyIndicator();
            }

            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                hideBusyIndicator();
                Window.alert(caught.getLocalizedMessage());
            }};

        // The enhancement request is discarded first, and only after that succeeds is the title
        // saved with no enhancement key. If the cleanup fails, the user gets an alert and nothing
        // is saved.
        final NeptuneAsyncCallback<Void> saveWithNoEnhancmentCallback = new NeptuneAsyncCallback<Void>() {

            @Override
            public void onNeptuneSuccess(Void result)
            {
                if (isNewTitle)
                {
                    createTitle(title, null);
                }
                else
                {
                    updateTitleMetadata(title, woRequestKey, action, listOfAssetIds, null);
                }
            }

            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                hideBusyIndicator();
                Window.alert(caught.getLocalizedMessage());
            }};

        // Every choice first puts the main container back through handleViewCancelled, which
        // replaces the deconflict widget.
        MetadataDeconflictCallback meCallback = new MetadataDeconflictCallback()
        {

            @Override
            public void saveWithEnhancement()
            {
                handleViewCancelled();
                showBusyIndicator();
                if (isNewTitle)
                {
                    createTitle(title, meRequestKey);
                }
                else
                {
                    updateTitleMetadata(title, woRequestKey, action, listOfAssetIds, meRequestKey);
                }
            }

            @Override
            public void saveWithoutEnhancement()
            {
                handleViewCancelled();
                showBusyIndicator();
                getViewService().cleanUpMetadataEnhancementRequest(meRequestKey, saveWithNoEnhancmentCallback);
            }

            @Override
            public void normalizeAndPreviewTitle()
            {
                // This choice only puts the editing view back. It makes no server call and leaves
                // the busy indicator hidden.
                handleViewCancelled();
            }

            @Override
            public void cancelSave()
            {
                handleViewCancelled();
                showBusyIndicator();
                getViewService().cleanUpMetadataEnhancementRequest(meRequestKey, cancelCallback);
            }

            @Override
            public int getFrameRestrictedWidth()
            {
                // The deconflict frame is sized to the same used area as the preview widget.
                return getUsedWidth();
            }

            @Override
            public int getFrameRestrictedHeight()
            {
                return getUsedHeight();
            }

            // Messages of the deconflict panel show in the title view's feedback popup.
            @Override
            public void showMessage(String message, boolean isErrorMessage)
            {
                getTitleView().setFeedbackMessage(message);
            }

            @Override
            public void clearMessage()
            {
                getTitleView().setFeedbackMessage(null);
            }};

        MetadataDeconflictWidget w = new MetadataDeconflictWidget(meRequestKey,meCallback);
        // The deconflict widget replaces the tab content until one of the callback choices puts
        // the main container back.
        getContainer().setWidget(w);

    }

    private void createTitle(final UITitle title, final String meRequestKey)
    {
        // The enhancement key may be null for a plain create. Success and failure both pass
        // create=true and draft=false to the shared handlers.
        this.getViewService().createTitle( title, meRequestKey, new NeptuneAsyncCallback<UITitle>()
        {
            @Override
            public void onNeptuneSuccess(UITitle result)
            {
                handleSaveTitleSuccess(result, false, true);
            }

            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                handleSaveTitleFailure(caught, false, true);
            }
        });
    }

    private void createTitleAsDraft(final UITitle title)
    {
        // A draft create never carries an enhancement key and passes draft=true to the shared
        // handlers.
        this.getViewService().createTitleAsDraft( title, new NeptuneAsyncCallback<UITitle>() 
        {
            @Override
            public void onNeptuneSuccess(UITitle result)
            {
                handleSaveTitleSuccess(result, true, true);
            }

            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                handleSaveTitleFailure(caught, true, true);
            }
        });
    }

    private void updateTitleMetadata(final UITitle title,
                                     final Long workflowRequestKey,
                                     final String action,
                                     final String listOfAssetIds, 
                                     final String meRequestKey)
    {
        // The workflow arguments and the optional enhancement key go to the server together with
        // the edited title.
        this.getViewService().updateTitleMetadata( title,
                                                   workflowRequestKey,
                                                   action,
                                                   listOfAssetIds,
                                                   meRequestKey,
                                                   new NeptuneAsyncCallback<UITitle>()
        {
            @Override
            public void onNeptuneSuccess(UITitle result)
            {
                handleSaveTitleSuccess(result, false, false);
                // The workflow is notified only after the local success handling has rebuilt the
                // panel, and only for non-draft updates.
                notifyWorkflowIfNecessary();
            }

            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                handleSaveTitleFailure(caught, false, false);
            }
        });

    }

    private void updateTitleMetadataAsDraft(final UITitle title)
    {
        // A draft update has no workflow arguments and never notifies the workflow.
        this.getViewService().updateTitleMetadataAsDraft( title, new NeptuneAsyncCallback<UITitle>() 
        {
            @Override
            public void onNeptuneSuccess(UITitle result)
            {
                handleSaveTitleSuccess(result, true, false);
            }

            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                handleSaveTitleFailure(caught, true, false);
            }
        });
    }

    /**
     * After a successful save the tab marks itself clean, lets the view handle the created or
     * updated title, adds the server's validation messages, and rebuilds the asset panel from the
     * returned title. The feedback banner is set last.
     */
    private void handleSaveTitleSuccess(UITitle result,
                                        boolean draft,
                                        boolean create)
    {
        // Handle success: title saved/updated
        clearDirty();

        // Update the title
        if (create)
        {
            onTitleCreated(result);
        }
        else
        {
            onTitleUpdated(result);
        }

        // The returned messages are added before the rebuild. handleGetTitleMetadataSuccess does
        // not clear the validation input, so they stay on screen with the new panel.
        List<UITitleValidationMessage> messages = result.getMetadata().getValidationMessages();
        this.validationViewInput.getTitleValidationMessages().addAll(messages);
        this.validationView.refresh();

        // Replace the currently displayed tree with a fresh one, based on the returned title content 
        UITitleInfo info = new UITitleInfo();
        // The specification and file paths from the last fetch are reused, so no second server
        // round trip is needed to show the saved title.
        info.setTitle(result);
        info.setSpecification(currentSpecification);
        info.setFilePaths(filePaths);
        handleGetTitleMetadataSuccess(info);

        // Set a success message in the GUI
        String feedbackMessage = this.getViewMessages().titleSaveSuccessMessage();
        this.getTitleView().setFeedbackMessage(feedbackMessage); 
    }

    /**
     * Failure outcomes: a deleted title gives a severe error with the exception's message and an
     * empty heading. A validation error shows its messages, and the heading depends on whether it
     * is fatal and whether a draft save could succeed. Any other error shows its own message only
     * when it is a TitleServiceException that marks the message as localized; otherwise a general
     * heading is shown.
     */
    private void handleSaveTitleFailure(Throwable caught,
                                        boolean draft,
                                        boolean create)
    {
        boolean isSevere = false;
        String feedbackMessage = this.getViewMessages().titleSaveFailureMessage();
        String errorMessage = null;

        if (caught instanceof ReadDeletedTitleException)
        {
            isSevere = true;
            feedbackMessage = caught.getLocalizedMessage();
            // An empty heading leaves the validation area without a heading, since the severe
            // error carries the message.
            errorMessage = "";
        }
        else if (caught instanceof TitleValidationUIException)
        {
            TitleValidationUIException validationError = (TitleValidationUIException)caught;

            // Handle validation failure
            showValidationMessages(validationError);

            // A fatal error shows the exception's own message and never suggests a draft save.
            if (validationError.isFatal())
            {
                errorMessage = validationError.getLocalizedMessage();
            }
            else if (!draft && canSaveAsDraft(validationError))
            {
                feedbackMessage = this.getViewMessages().titleSaveValidationFailureMessage();
                errorMessage = this.getViewMessages().titleValidationFailureHeadingWithRecovery();
            }
            else
            {
                errorMessage = this.getViewMessages().titleValidationFailureHeading();
            }
        }
        else
        { 
            if (canShowErrorMessage(caught))
            {
                errorMessage = caught.getLocalizedMessage();
            }
            else
            {
                errorMessage = this.getViewMessages().titleSaveGeneralFailureHeading();
            }
        }

        this.validationViewInput.setHeadingMessage(errorMessage);
        this.validationView.refresh();

        // Severe errors go through showSevereError instead of the feedback banner.
        if (isSevere)
        {
            showSevereError(feedbackMessage);
        }
        else
        {
            this.getTitleView().setFeedbackMessage(feedbackMessage);
        }
        // Every branch ends here, so the busy indicator shown for the save is always hidden.
        hideBusyIndicator();
    }

    private void showValidationMessages(TitleValidationUIException error)
    {
        // Messages are added to the validation input, but the caller does the refresh after
        // setting the heading.
        final List<UITitleValidationMessage> messages = error.getValidationMessages();
        if (messages == null)
            return;

        boolean isBulkEdit = this.getViewInput().isBulkEdit();
        for (UITitleValidationMessage message : messages)
        {
            // In bulk edit only Error-type messages are listed. Outside bulk edit every message is
            // listed.
            if (isBulkEdit &&  !message.getMessageType().equals(UITitleValidationMessageType.Error))
            {
                continue;
            }
            this.validationViewInput.getTitleValidationMessages().add(message);
        }
    }

    private boolean canSaveAsDraft(TitleValidationUIException error)
    {
        // Returns true only when every message has the RULES_VIOLATION code. For example, codes
        // [RULES_VIOLATION, OTHER] give false, and an empty list gives true.
        for (UITitleValidationMessage message : error.getValidationMessages())
        {
            if ( !RULES_VIOLATION.equals( message.getErrorCode() ) )
                return false;
        }
        return true;
    }

    private boolean canShowErrorMessage(Throwable error)
    {
        // Only a TitleServiceException can mark its message as fit to show the user. Any other
        // throwable gives false.
        boolean localized = false;
        if (error instanceof TitleServiceException)
        {
            TitleServiceException exception = (TitleServiceException)error;
            localized = exception.isLocalizedMessage();
        }
        return localized;
    }

    private void batchUpdateTitleMetadata(UITitle updates, List<Long> titleIds,
                                          final boolean isSaveAsDraft,
                                          final boolean isSaveCurrent)
    {
        // One server call covers all the titles. The draft and current-status flags are passed on
        // unchanged.
        this.getViewService().batchUpdateTitleMetadata(updates, titleIds, isSaveAsDraft, isSaveCurrent, new NeptuneAsyncCallback<Void>()
        {
            @Override
            public void onNeptuneSuccess(Void result)
            {
                handleBatchUpdateTitleMetadataSuccess();
            }

            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                handleBatchUpdateTitleMetadataFailure(caught, isSaveAsDraft, isSaveCurrent);
            }

        });
    }

    //hide the busy widget, close view and refresh tree
    private void handleBatchUpdateTitleMetadataSuccess()
    {
        // No feedback message is set on success; onBatchTitleUpdated decides what happens to the
        // view next.
        hideBusyIndicator();
        onBatchTitleUpdated();
        validationView.refresh();
    }

    //show error message in validation view
    private void handleBatchUpdateTitleMetadataFailure(Throwable caught,
                                                        boolean isSaveAsDraft,
                                                        boolean isSaveCurrent)
    {
        boolean isSevere = false;
        // Works like handleSaveTitleFailure, but uses the bulk-edit messages, and any error that
        // is neither a deleted title nor a validation error always shows the exception's own
        // message.
        String feedbackMessage = this.getViewMessages().titleBulkEditFailureMessage();
        String errorMessage = null;

        if (caught instanceof ReadDeletedTitleException)
        {
            isSevere = true;
            feedbackMessage = this.getViewMessages().bulkEditDeletedTitleFailureMessage();
            errorMessage = "";
        }
        else if (caught instanceof TitleValidationUIException)
        {
            TitleValidationUIException validationError = (TitleValidationUIException)caught;

            // Handle validation failure
            this.showValidationMessages(validationError);

            if (validationError.isFatal())
            {
                errorMessage = validationError.getLocalizedMessage();
            }
            else if (!isSaveAsDraft && canSaveAsDraft(validationError))
            {
                // When the failed save was Save Current, the heading with the draft-status wording
                // is chosen; otherwise the one with the current-status wording.
                errorMessage = isSaveCurrent? 
                        this.getViewMessages().titleValidationBulkFailureHeadingWithDraftStatus():
                        this.getViewMessages().titleValidationBulkFailureHeadingWithCurrentStatus();
            }
            else
            {
                errorMessage = this.getViewMessages().titleValidationBulkFailureHeading();
            }
        }
        else
        { 
            errorMessage = caught.getLocalizedMessage();
        }

        this.validationViewInput.setHeadingMessage(errorMessage);
        this.validationView.refresh();

        if (isSevere)
        {
            showSevereError(feedbackMessage);
        }
        else
        {
            this.getTitleView().setFeedbackMessage(feedbackMessage);
        }
        hideBusyIndicator();
    }

    private void refreshTitleMetadata()
    {
        // The specification and file paths are reset before the fetch. The buttons are hidden so
        // no save can start against a panel that is being replaced.
        this.currentSpecification = null;
        this.filePaths = null;
        disableTabButtons();
        this.validationViewInput.clear();
        this.validationView.refresh();
        
        // Retrieve the title metadata through the view input
        getViewInput().getMetadata(new NeptuneAsyncCallback<UITitleInfo>()
        {
            @Override
            public void onNeptuneSuccess(UITitleInfo result)
            {
                handleGetTitleMetadataSuccess(result);
            }

            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                handleGetTitleMetadataFailure(caught);
            }
        });
    }

    /**
     * Hides and disables every button that updateTabButtons may show. Cancel is not touched.
     */
    protected void disableTabButtons()
    {
        this.selectButton.setVisible(false);
        this.selectButton.setEnabled(false);
        this.saveButton.setVisible(false);
        this.saveButton.setEnabled(false);
        this.saveAsDraftButton.setVisible(false);
        this.saveAsDraftButton.setEnabled(false);
        this.saveAllButton.setVisible(false);
        this.saveAllButton.setEnabled(false);
        this.saveAllAsDraftButton.setVisible(false);
        this.saveAllAsDraftButton.setEnabled(false);
        this.saveCurrentButton.setVisible(false);
        this.saveCurrentButton.setEnabled(false);
        this.previewButton.setVisible(false);
        this.previewButton.setEnabled(false);
        // associateButton exists only with the licence, so it is reached only behind the same
        // flag.
        if (this.isLicensedForCategoryManagement)
        {
            this.associateButton.setVisible(false);
            this.associateButton.setEnabled(false);
        }
    }

    /**
     * Buttons a branch does not set keep their earlier state, which is hidden unless an earlier
     * updateTabButtons call showed them. For example, an editable single title outside select mode
     * shows Save, Save As Draft and Preview; in select mode only Select is shown, and only if the
     * title is editable; in bulk edit, Save All, Save All As Draft and Save Current are shown,
     * while Preview and the enhancement check box are hidden.
     */
    protected void updateTabButtons(UITitleMetadata metadata)
	{
		boolean readOnly = isReadOnly(metadata);

		// In select mode the view is used only to pick an asset, so every save button is hidden.
		boolean selectMode = getViewInput().isSelectButtonVisible();

		this.selectButton.setVisible(selectMode && !readOnly);
		this.selectButton.setEnabled(selectMode && !readOnly);

		if (this.titleView.getInput().isBulkEdit())
		{
			this.saveAllButton.setVisible(!selectMode && !readOnly);
			this.saveAllButton.setEnabled(!selectMode && !readOnly);
			this.saveAllAsDraftButton.setVisible(!selectMode && !readOnly);
			this.saveAllAsDraftButton.setEnabled(!selectMode && !readOnly);
			this.saveCurrentButton.setVisible(!selectMode && !readOnly);
			this.saveCurrentButton.setEnabled(!selectMode && !readOnly);
			this.previewButton.setVisible(false);
			this.previewButton.setEnabled(false);
			this.enhOnSaveCheck.setVisible(false);
			this.enhOnSaveCheck.setEnabled(false);
			this.enhOnSaveLabel.setVisible(false);
		} 
		else
		{
			this.saveButton.setVisible(!selectMode && !readOnly);
			this.saveButton.setEnabled(!selectMode && !readOnly);
			this.saveAsDraftButton.setVisible(!selectMode && !readOnly);
			this.saveAsDraftButton.setEnabled(!selectMode && !readOnly);
            this.previewButton.setVisible(true);
            this.previewButton.setEnabled(true);
            // The associate button is handled only for category titles when the licence is
            // present.
            if ( this.titleView.getInput().isCategoryTitle() && isLicensedForCategoryManagement)
            {
                // A missing overview counts as a non-site title, so the button is shown.
                if ( this.currentTitle.getOverview() != null && this.currentTitle.getOverview().isSiteTitle())
                {
                    this.associateButton.setVisible(false);
                    this.associateButton.setEnabled(false);
                }
                else
                {
                    this.associateButton.setVisible(true);
                    // The button is enabled only for a title already saved with a positive id. A
                    // null or non-positive id leaves it visible but disabled.
                    this.associateButton.setEnabled(this.currentTitle.getId() != null && this.currentTitle.getId() > 0);
                }
            }

            // The enhancement check box is never offered for series titles, whatever the licence.
            if (!(this.titleView.getInput().isSeriesTitle())&&isLicensedForMetadataEnhancement)
            {
                this.enhOnSaveCheck.setVisible(!selectMode && !readOnly);
                this.enhOnSaveCheck.setEnabled(!selectMode && !readOnly);
                this.enhOnSaveLabel.setVisible(!selectMode && !readOnly);
            }
		}
	}
    protected boolean isReadOnly(UITitleMetadata metadata) {
        // A title is editable only when its metadata is active and the user has the matching
        // permission: modify for an existing title, create for a new one. For example, an active
        // existing title without modify permission is read-only.
        boolean editable = metadata.isActive();
        if (getViewInput().isExistingTitle()) {
            editable &= getViewInput().hasTitleModifyPermission();
        } else {
            editable &= getViewInput().hasTitleCreatePermission();
        }
        return !editable;
    }

    /**
     * Replaces the tab's state with the fetched or saved title. It expects a specification and a
     * root asset to be present, because it reads both without checking.
     */
    private void handleGetTitleMetadataSuccess(UITitleInfo info)
    {
        this.filePaths = info.getFilePaths();

        this.currentSpecification = info.getSpecification();
        UITitleMetadata metadata = info.getTitle().getMetadata();
        String assetType = metadata.getRootAsset().getAssetType();
        // The asset definition is looked up by the type of the fetched root asset, in bulk edit as
        // well.
        UIAssetDefinition definition = this.currentSpecification.getAssetDefinition(assetType);
        boolean isBulkEdit = this.titleView.getInput().isBulkEdit();

        if (isBulkEdit)
        {
            // In bulk edit the panel edits a new blank asset built from the specification, not the
            // fetched one. Only the fields filled in there are applied to the selected titles.
            this.currentTitle = new UITitle();
            UIAsset asset = new UIAssetFactory().createAsset(info.getSpecification(), true);
            this.assetInfo = new AssetTree.AssetInfo(this.titleView.getInput(), asset, definition, isBulkEdit);
        } else {
            this.currentTitle = info.getTitle();

            // Create the asset tree/properties panel
            UIAsset asset = metadata.getRootAsset();
            // Outside bulk edit the panel edits the fetched root asset itself, which
            // performSaveActionInternally later sends back.
            this.assetInfo = new AssetTree.AssetInfo(this.titleView.getInput(), asset, definition, isBulkEdit);
        }

        // Select mode makes the panel read-only even when the user could edit the title.
        boolean readOnly = isReadOnly(metadata) || (getViewInput().isSelectButtonVisible());
        this.assetPanel = new AssetPanel(this.titleView, this.assetInfo, this.filePaths, readOnly);
        // Any edit in the panel marks the tab dirty. A successful save clears it through
        // clearDirty.
        this.assetPanel.addViewChangeHandler(new ViewChangeHandler()
        {
            @Override
            public void onViewChange(ViewChangeEvent event)
            {
                markDirty();
            }
        });
        this.assetPanel.addStyleName(STYLE_ASSET_PANEL);
        // The scroll areas start at zero. The deferred resize requested below gives them their
        // real size.
        this.assetPanel.setScrollHeight(0);
        this.assetPanel.setScrollWidth(0);
        this.contentPanel.setWidget(1, 0, this.assetPanel);

        // Assure that the main container is now being displayed to the user
        if (getContainer().getWidget() != mainContainer)
        {
            // The main container is set again only if it is not already shown, so an existing
            // display is not re-attached.
            getContainer().setWidget(mainContainer);
        }

        // Make sure left panels are visible so we don't have to horizontally scroll to see the whole content
        updateScrollContainerSize();
        // Scrolling to the top-left corner keeps the validation messages and the left tree in
        // view.
        this.scrollContainer.scrollToLeft();
        this.scrollContainer.scrollToTop();

        // In case we are updating a title, update the title sub head label
        updateTitleHeader(this.currentTitle.getOverview());

        // Association state is loaded only under the licence and when the specification's content
        // class type id is 2. Otherwise isCategoryTitleAssociated keeps its earlier value.
        if (this.isLicensedForCategoryManagement && info.getSpecification().getContentClassTypeId() == 2)
        {
            this.isCategoryTitleAssociated = info.isCategoryTitleAssociated();
            if (info.isCategoryTitleAssociated())
            {
                this.associateButton.setText(LBL_DISASSOCIATE);
            }
            else
            {
                this.associateButton.setText(LBL_ASSOCIATE);
            }
        }

        // The buttons are updated after currentTitle is set, because updateTabButtons reads its id
        // and overview.
        updateTabButtons(metadata);
        markUpdated();
        hideBusyIndicator();
    }

    private void handleGetTitleMetadataFailure(Throwable caught)
    {
        // A deleted title gets a severe error with the exception's plain message. Any other
        // failure shows an error panel whose text includes the localized message.
        if (caught instanceof ReadDeletedTitleException)
        {
            showSevereError(caught.getMessage());
            hideBusyIndicator();
        }
        else
        {
            // Show an error panel in the tab
            final String error = caught.getLocalizedMessage();
            final String message = this.getViewMessages().metadataFetchError(error);
            showErrorPanel(message);
            hideBusyIndicator();
        }
    }

    /**
     * Moves the focus of the asset panel to the widget of the given validation message.
     */
    void showWidget(AssetValidationMessage message)
    {
        // Before a fetch has built the asset panel this does nothing.
        if (this.assetPanel != null)
        {
            this.assetPanel.setFocus(message);
        }
    }

    /** @{inheritDoc} */
    @Override
    protected String getTabName()
    {
        // This fixed name identifies the tab in code. The text shown to users comes from
        // getTabDisplayName.
        return TAB_NAME;
    }

    /** @{inheritDoc} */
    @Override
    public String getTabDisplayName()
    {
        // The displayed tab name comes from the view's message bundle, unlike the fixed internal
        // name.
        return this.getViewMessages().metadataTabName();
    }

    public AssetTree.AssetInfo getAssetInfo()
    {
        // Null until the first successful fetch.
        return this.assetInfo;
    }

    public AssetTree.AssetInfo getSelectedAssetInfo()
    {
        // Delegates to the current asset panel, so it works only after a successful fetch.
        return this.assetPanel.getSelectedAssetInfo();
    }

}
