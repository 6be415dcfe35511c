package com.sysavio.cms.portal.content.client.title.view.history;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleMetadata;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessage;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.cms.portal.content.client.title.service.TitleValidationUIException;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetPanel;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DialogBoxContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DockContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * This class implements a history panel that displays the history for a title metadata revision.
 */
class MetadataHistoryPanel extends HistoryPanel
{
    private DockContainer mainContainer;
    private SimpleContainer assetContainer;
    private LabelWidget revisionLabel;
    private LabelWidget blankAssetLabel;
    private LabelWidget blankPanelLabel;
    private HorizontalContainer buttonContainer;
    private ButtonWidget saveButton;
    private ButtonWidget cancelButton;

    private AssetTree.AssetInfo assetInfo;
    private String titleRevision;
    private HandlerRegistration resizeRegistration;
    /**
     * Matched case-insensitively in canSaveAsDraft(). This initializer runs after initialize(), so
     * initialize() must not read this field.
     */
    private String INVALID_LICENSE_DATE = "INVALID_LICENSE_DATE";

    /**
     * Create a new metadata history panel with the specified parent.
     * 
     * @param parent the parent history tab of this panel
     */
    public MetadataHistoryPanel(TitleHistoryTab parent)
    {
        super(parent);
    }

    /**
     * Initialize the contents of this history panel.
     */
    protected void initialize()
    {
        // Create the main container
        this.mainContainer = new DockContainer();

        // Create the title revision label
        String revisionMessage = this.getTab().getViewMessages().titleRevisionMessage("");
        // The revision is still unknown here, so the label starts with an empty revision.
        // setInput() replaces the text.
        this.revisionLabel = new LabelWidget(revisionMessage);

        // Create the asset container
        this.assetContainer = new SimpleContainer();
        // This label is kept so clearPanel() can swap it back in and drop the previous revision's
        // asset view.
        this.blankAssetLabel = new LabelWidget("");
        this.assetContainer.setWidget(this.blankAssetLabel);
        this.mainContainer.add(this.assetContainer, DockContainer.CENTER);

        // Create the button container
        this.buttonContainer = new HorizontalContainer();

        // Create the cancel button
        String cancelText = this.getTab().getViewMessages().cancelButton();
        this.cancelButton = new ButtonWidget(cancelText);
        this.cancelButton.addStyleDependentName("dataloss-button");
        this.cancelButton.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                cancelClickedAction();
            }
        });
        this.buttonContainer.add(this.cancelButton);

        // Create the save button
        String rollbackText = this.getTab().getViewMessages().rollbackButton();
        this.saveButton = new ButtonWidget(rollbackText);
        this.saveButton.addStyleDependentName("commit-button");
        this.saveButton.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                rollbackClickedAction();
            }
        });
        // The rollback button stays hidden and disabled until setInput() decides whether this
        // revision may be rolled back.
        this.saveButton.setVisible(false);
        this.saveButton.setEnabled(false);
        this.buttonContainer.add(this.saveButton);

        // Add the button panel on bottom
        this.mainContainer.add(this.buttonContainer, DockContainer.SOUTH);
        this.mainContainer.setCellHorizontalAlignment(this.buttonContainer, DockContainer.ALIGN_RIGHT);
        this.mainContainer.setCellVerticalAlignment(this.buttonContainer, DockContainer.ALIGN_BOTTOM);
        // mainContainer is built now but attached only by setInput(). Until then, and after every
        // clearPanel(), the panel shows blankPanelLabel.
        this.mainContainer.setSize("100%", "100%");

        // Create a blank label to show when the revision is nothing
        this.blankPanelLabel = new LabelWidget("");

        // Set the blank panel label as the widget inside this panel
        this.setWidget(this.blankPanelLabel);
    }

    /**
     * Perform the rollback action, which will send the rollback command to the server.
     */
    private void rollbackClickedAction()
    {
        // Get the existing title identifier
        Long titleId = this.getTab().getViewInput().getTitleId();
        final String revision = this.titleRevision;

        // Perform the rollback
        this.getTab().getViewService().rollbackTitle(titleId, this.titleRevision,
            new NeptuneAsyncCallback<Void>()
            {
                @Override
                public void onNeptuneSuccess(Void result)
                {
                    // The success message uses the revision that was sent with the request.
                    titleRevision = revision;
                    handleRollbackTitleSuccess();
                }

                @Override
                public void onNeptuneFailure(Throwable caught)
                {
                    titleRevision = revision;
                    handleRollbackTitleFailure(caught);
                }
            });
    }

    /**
     * Handle the success from the rollback title request.
     */
    private void handleRollbackTitleSuccess()
    {
        // Display a history message about the title change
        String message = this.getTab().getViewMessages().successfullRollbackMessage(this.titleRevision);
        // The message must be built before clearPanel(), because clearPanel() sets titleRevision
        // to null.
        this.getTab().showProgressHistory(true, message, true);

        // Clear the interface panel
        this.clearPanel();
    }

    /**
     * Handle the failure from the rollback title request.
     */
    private void handleRollbackTitleFailure(Throwable caught)
    {
        // Only a validation failure may lead to the save-as-draft offer. Any other failure is
        // reported and the panel is cleared.
        if (!(caught instanceof TitleValidationUIException))
        {
            // Display a history message about the title change failure
            String message = this.getTab().getViewMessages().rollbackFailureMessage(this.titleRevision);
            this.getTab().showProgressHistory(false, message, true);

            // Clear the interface panel
            this.clearPanel();
            return;
        }

        // Cast the exception to determine the validation reason
        TitleValidationUIException vex = (TitleValidationUIException) caught;

        // Determine if we should offer the user the option to save as draft
        if (!this.canSaveAsDraft(vex))
        {
            // Display a history message about the title change failure
            String message = this.getTab().getViewMessages().rollbackValidationFailureMessage(this.titleRevision);
            this.getTab().showProgressHistory(false, message, true);

            // Clear the interface panel
            this.clearPanel();
            return;
        }

        // To support an anonymous class in the code below
        final DialogBoxContainer dialogBox;
        dialogBox = new DialogBoxContainer(false, true);
        dialogBox.addStyleName("titlerollback-DialogBox");
        // Set the dialog's messages
        dialogBox.setText(this.getTab().getViewMessages().rollbackSaveAsDraftMessage(this.titleRevision));

        // Create the yes button
        ButtonWidget yesButton = new ButtonWidget(this.getTab().getViewMessages().rollbackDialogYes());
        yesButton.addStyleDependentName("commit-button");
        yesButton.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                // The dialog is hidden before the draft request is sent, so the yes button cannot
                // fire a second request.
                dialogBox.hide();
                final String revision = titleRevision;

                // The title id and titleRevision are read when the button is clicked, not when the
                // dialog was built.
                getTab().getViewService().rollbackTitleAsDraft(getTab().getViewInput().getTitleId(),
                    titleRevision, new NeptuneAsyncCallback<Void>()
                    {
                        @Override
                        public void onNeptuneSuccess(Void result)
                        {
                            titleRevision = revision;
                            handleRollbackTitleSuccess();
                        }

                        // Any failure of the draft rollback, including another validation failure,
                        // is reported as a plain rollback failure. No further draft offer is made.
                        @Override
                        public void onNeptuneFailure(Throwable caught)
                        {
                            // Display a history message about the title change failure
                            titleRevision = revision;
                            String msg = getTab().getViewMessages().rollbackFailureMessage(titleRevision);
                            getTab().showProgressHistory(false, msg, true);

                            // Clear the interface panel
                            clearPanel();
                        }
                    });
            }
        });
        
        // Create the no button
        ButtonWidget noButton = new ButtonWidget(this.getTab().getViewMessages().rollbackDialogNo());
        noButton.addStyleDependentName("dataloss-button");
        noButton.addClickHandler(new ClickHandler()
        {
            // Declining the draft is reported the same way as a rollback failure, and the panel is
            // cleared.
            public void onClick(ClickEvent event)
            {
                // Simply hide the dialog box
                dialogBox.hide();

                // Display a history message about the title change failure
                String msg = getTab().getViewMessages().rollbackFailureMessage(titleRevision);
                getTab().showProgressHistory(false, msg, true);

                // Clear the interface panel
                clearPanel();
            }
        });
        // Set the button panel on the dialog
        HorizontalContainer buttonPanel = new HorizontalContainer();
        dialogBox.setWidget(buttonPanel);
        buttonPanel.setSize("100%", "100%");
        // Add the yes button to the panel
        buttonPanel.add(yesButton);
        // Yes is aligned right in its cell and No left in its cell, which pulls the two buttons
        // toward each other in the full-width panel.
        buttonPanel.setCellHorizontalAlignment(yesButton, HorizontalPanel.ALIGN_RIGHT);
        // Add the no button to the panel
        buttonPanel.add(noButton);
        buttonPanel.setCellHorizontalAlignment(noButton, HorizontalPanel.ALIGN_LEFT);

        // Set the dialog's position and display it
        dialogBox.center();
        dialogBox.show();
    }

    /**
     * Perform the cancel action, which will hide the history panel.
     */
    private void cancelClickedAction()
    {
        // Hide the revision history panel
        this.getTab().showProgressHistory(false, null, false);

        // Clear the contents of this panel
        this.clearPanel();
    }

    /**
     * Refresh the data in this panel.
     */
    public void refresh()
    {
        // Nothing is fetched from the server here. The panel only shows data passed to setInput(),
        // so refreshing simply empties it.
        this.clearPanel();
    }

    /**
     * Clear the contents in this panel.
     */
    private void clearPanel()
    {
        // Reset all the panel data
        this.titleRevision = null;
        this.assetInfo = null;
        // Both widgets are reset so the next display starts blank rather than showing the old
        // revision.
        this.assetContainer.setWidget(this.blankAssetLabel);
        this.setWidget(this.blankPanelLabel);
    }

    /**
     * Set the specified metadata revision to be displayed in this history panel.
     * 
     * @param revision the revision name to display
     * @param specification the asset specification to use
     * @param metadata the metadata to display
     */
    public void setInput(String revision, UIAssetSpecification specification, UITitleMetadata metadata)
    {
        // Cache the data for this panel
        this.titleRevision = revision;

        // Create the title revision panel label
        String message = this.getTab().getViewMessages().titleRevisionMessage(revision);
        this.revisionLabel.setText(message);

        // Get the root asset from the metadata
        UIAsset asset = metadata.getRootAsset();

        // Get the definition from the asset specification
        UIAssetDefinition definition = specification.getAssetDefinition(asset.getAssetType());

        // Now that we have the asset and definition, create the asset info
        this.assetInfo = new AssetTree.AssetInfo(asset, definition);

        // Create the asset panel and the scroll container that will hold it
        AssetPanel assetPanel = new AssetPanel(this.assetInfo, null, true);
        // This is final so the resize handler below can resize this particular scroll container.
        final ScrollContainer scroll = new ScrollContainer();

        // Create the asset container to set in the asset panel
        VerticalContainer titleAssetInfoPanel = new VerticalContainer();
        titleAssetInfoPanel.add(this.revisionLabel);
        titleAssetInfoPanel.add(assetPanel);
        scroll.add(titleAssetInfoPanel);

        // Add the asset panel to the revision panel
        this.assetContainer.setWidget(scroll);

        // Keeps the scroll area fitted to the tab whenever the browser window is resized.
        if (this.resizeRegistration != null)
        {
            this.resizeRegistration.removeHandler();
        }
        this.resizeRegistration = Window.addResizeHandler(new ResizeHandler()
        {
            @Override
            public void onResize(ResizeEvent event)
            {
                updateScrollContainerSize(scroll);
            }
        });

        // Add the view panel to this panel
        this.setWidget(this.mainContainer);
        // The size is computed after mainContainer is attached, so the button container has a
        // measurable offset height. Before attaching it, the height reads 0 and the fallback
        // applies.
        this.updateScrollContainerSize(scroll);

        // Rollback is offered only when the metadata is active and the user may modify the title.
        // Otherwise the button stays hidden and disabled.
        boolean enabled = metadata.isActive() && this.getTab().getViewInput().hasTitleModifyPermission();

        // Show the rollback button when the metadata is active and the user may modify the title
        this.saveButton.setVisible(enabled);
        this.saveButton.setEnabled(enabled);
    }

    /**
     * This method adjusts the size of the scroll container to fit the tab above the buttons.
     * 
     * @param container the scroll container to resize
     */
    private void updateScrollContainerSize(ScrollContainer container)
    {
        int width = this.getTab().getTabWidth();

        int buttonsHeight = this.buttonContainer.getOffsetHeight();
        // getOffsetHeight() is 0 while the buttons are not rendered, so a fixed 70 px is assumed.
        // For example, a tab height of 600 gives a scroll height of 530.
        if (buttonsHeight == 0)
        {
            buttonsHeight = 70;
        }

        int height = this.getTab().getTabHeight() - buttonsHeight;
        container.setPixelSize(width, height);
    }

    /**
     * Check if the validation exception indicates that we can save the title as draft.
     * 
     * @param exception the validation exception to check against
     * @return true if we can save as draft, or false otherwise
     */
    private boolean canSaveAsDraft(TitleValidationUIException exception)
    {
        // An invalid license date prevents saving as draft
        for (UITitleValidationMessage message : exception.getValidationMessages())
        {
            // A single message with this code, in any letter case, blocks the draft option. An
            // empty message list allows it.
            if (message.getErrorCode().equalsIgnoreCase(this.INVALID_LICENSE_DATE))
            {
                return false;
            }
        }
        return true;
    }
}
