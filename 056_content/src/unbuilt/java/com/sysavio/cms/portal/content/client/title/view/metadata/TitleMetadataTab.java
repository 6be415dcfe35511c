/*
 * Builds and runs the metadata tab of a title view. Loading is a chain of asynchronous calls: the
 * asset specification, then the asset file paths, then the title metadata. The root asset is then
 * shown in an asset panel inside a scrollable area, above a bar of commit buttons. Save and save
 * as draft first run local validation through the asset panel, then create or update the title on
 * the service depending on whether the view input has a title id. Messages returned by the service
 * go into a shared validation view input, and the panel is rebuilt from the returned metadata. In
 * select mode only a select button is shown, and it reports the chosen asset to the workflow
 * instead of saving.
 */
package com.sysavio.cms.portal.content.client.title.view.metadata;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleMetadata;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessage;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFilePath;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIGroupAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIStringField;
import com.sysavio.cms.portal.content.client.title.service.ReadDeletedTitleException;
import com.sysavio.cms.portal.content.client.title.service.TitleServiceException;
import com.sysavio.cms.portal.content.client.title.service.TitleValidationUIException;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.TitleViewTab;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetPanel;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetValidationMessage;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DockContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents the metadata panel of the title view. It shows all
 * metadata of a title in a tabular structure.
 */
public class TitleMetadataTab extends TitleViewTab
{
    // This class contains references to all the user interface objects.
    private DockContainer mainContainer;
    /**
     * Holds the content panel and is resized by updateScrollContainerSize so the button bar under
     * it stays in view.
     */
    private ScrollContainer scrollContainer;
    /**
     * Registration of the window resize handler; it is non-null only while the scroll container is
     * attached, so at most one handler is registered at a time.
     */
    private HandlerRegistration resizeRegistration;
    /**
     * Stacks the validation view above the asset panel container, so messages appear at the top of
     * the scrolled area.
     */
    private VerticalContainer contentPanel;

    /**
     * View representing the validation messages associated with this title.
     */
    private TitleValidationView validationView;

    /**
     * Placeholder whose widget is replaced by a new AssetPanel each time metadata is loaded; it
     * starts out holding an empty label.
     */
    private SimpleContainer assetPanelContainer;

    /**
     * This is the panel which displays all asset properties for a selected
     * asset.
     */
    private AssetPanel assetPanel;

    /**
     * Row of buttons docked at the bottom of the main container, aligned right and bottom.
     */
    private HorizontalContainer buttonContainer;
    /**
     * Shown instead of the two save buttons when the view input is in select mode; its click
     * reports the asset selected in the asset panel to the workflow.
     */
    private ButtonWidget selectButton;

    /**
     * Button to be clicked to persist changes made to this title as an
     * <b>active</b> title.
     */
    private ButtonWidget saveButton;

    /**
     * Button to be clicked to persist changes made to this title as a
     * <b>draft</b> title.
     */
    private ButtonWidget saveAsDraftButton;

    // This object stores information on the asset which is currently being
    // viewed.
    private AssetTree.AssetInfo assetInfo;

    // This object contains the specification of the asset that is currently
    // being viewed.
    private UIAssetSpecification currentSpecification;
    /**
     * File paths handed to each new AssetPanel; set to an empty list when fetching them fails, so
     * loading the metadata still goes ahead.
     */
    private List<UIAssetFilePath> filePaths;

    /**
     * Shared store of local asset messages and remote title messages. It is cleared before each
     * save and refresh, appended to with service results, and scanned by canSaveAsDraft.
     */
    private TitleValidationViewInput validationViewInput;

    /**
     * Lower bound in pixels for the scroll container width, used when the tab is narrower than the
     * margin allows.
     */
    private static final int MINIMUM_WIDTH = 50;

    /**
     * Lower bound in pixels for the scroll container height after the button bar and margin are
     * subtracted.
     */
    private static final int MINIMUM_HEIGHT = 50;

    /**
     * Error code compared case-insensitively against title validation messages; when it is
     * present, the save-as-draft hint is not offered.
     */
    private String INVALID_LICENSE_DATE = "INVALID_LICENSE_DATE";

    /**
     * Compared for equality with the view input action after a committed update; on a match the
     * workflow receives a validation success confirmation.
     */
    private static final String ACTION_CORRECT = "?action=CORRECT";

    /**
     * Takes the owning title view; the widgets are built later in initialize, and no asset,
     * specification or file paths exist until metadata has been loaded.
     */
    public TitleMetadataTab(TitleView parent)
    {
        super(parent);

        assetInfo = null;
        currentSpecification = null;
        filePaths = null;
    }

    /**
     * Builds all widgets once. The commit buttons start hidden and disabled, and the tab shows a
     * blank label until the first successful load swaps in the main container.
     */
    @Override
    protected void initialize()
    {
        // We create and initialize the validation view first so it can be
        // embedded in the
        // content panel.

        // Create a new validation view to display remote and local
        // validation messages.
        validationView = new TitleValidationView(this);

        // The validation view needs some input to know what content to
        // display.
        validationViewInput = new TitleValidationViewInput();

        // Associate the view input with the validation view.
        validationView.setInput(validationViewInput);

        // The assetPanelContainer is useful for swapping the property panels
        // of the assets in and out of this tab.
        assetPanelContainer = new SimpleContainer();
        // The empty label keeps the container non-empty until the first AssetPanel is set.
        assetPanelContainer.setWidget(new LabelWidget(""));

        // The content panel contains the validation view and the asset panel container.
        contentPanel = new VerticalContainer();
        contentPanel.add(validationView);
        contentPanel.add(assetPanelContainer);

        scrollContainer = new ScrollContainer();
        scrollContainer.setWidget(contentPanel);

        // The scroll area is resized on every window resize while it is shown, so the button bar
        // stays visible below it.
        scrollContainer.addAttachHandler(new AttachEvent.Handler()
        {
            @Override
            public void onAttachOrDetach(AttachEvent attachEvent)
            {
                // On attach, a handler is registered only when none is held, so repeated attach
                // events do not stack resize handlers.
                if (attachEvent.isAttached())
                {
                    if (resizeRegistration == null)
                    {
                        resizeRegistration = Window.addResizeHandler(new ResizeHandler()
                        {
                            @Override
                            public void onResize(ResizeEvent event)
                            {
                                // Recomputes the size from the current tab dimensions on every
                                // window resize.
                                updateScrollContainerSize();
                            }
                        });
                    }
                }
                else if (resizeRegistration != null)
                {
                    // Removing the handler on detach stops resizing a hidden tab, and clearing the
                    // field lets a later attach register a new one.
                    resizeRegistration.removeHandler();
                    resizeRegistration = null;
                }
            }
        });

        // Each commit button gets the "commit-button" style dependent name and begins hidden and
        // disabled; updateTabButtons later decides which ones appear.
        String selectText = getViewMessages().selectButton();
        selectButton = new ButtonWidget(selectText);
        selectButton.addStyleDependentName("commit-button");
        selectButton.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                mapClickedAction();
            }
        });
        // The select button appears only through updateTabButtons, once the view is in select mode
        // and the loaded title is editable.
        selectButton.setVisible(false);
        selectButton.setEnabled(false);

        String saveText = getViewMessages().saveButton();
        saveButton = new ButtonWidget(saveText);
        saveButton.addStyleDependentName("commit-button");
        saveButton.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                saveClickedAction();
            }
        });
        saveButton.setVisible(false);
        saveButton.setEnabled(false);

        String saveAsDraftText = getViewMessages().saveAsDraftButton();
        saveAsDraftButton = new ButtonWidget(saveAsDraftText);
        saveAsDraftButton.addStyleDependentName("commit-button");
        saveAsDraftButton.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                saveAsDraftClickedAction();
            }
        });
        saveAsDraftButton.setVisible(false);
        saveAsDraftButton.setEnabled(false);

        // The cancel button never changes so we can add it right away.
        String cancelText = getViewMessages().cancelButton();
        // Unlike the other buttons, cancel stays visible and enabled at all times, including while
        // loading or after an error.
        ButtonWidget cancelButton = new ButtonWidget(cancelText);
        cancelButton.addStyleDependentName("dataloss-button");
        cancelButton.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                cancelClickedAction();
            }
        });

        // The order of adding sets the left-to-right order: select, save, save as draft, cancel.
        buttonContainer = new HorizontalContainer();
        buttonContainer.add(selectButton);
        buttonContainer.add(saveButton);
        buttonContainer.add(saveAsDraftButton);
        buttonContainer.add(cancelButton);

        mainContainer = new DockContainer();
        // The scroll container fills the center and the buttons dock to the south edge.
        mainContainer.add(scrollContainer, DockContainer.CENTER);
        mainContainer.add(buttonContainer, DockContainer.SOUTH);
        mainContainer.setCellHorizontalAlignment(buttonContainer, DockContainer.ALIGN_RIGHT);
        mainContainer.setCellVerticalAlignment(buttonContainer, DockContainer.ALIGN_BOTTOM);

        LabelWidget blankLabel = new LabelWidget();
        // Until metadata is loaded the tab shows a blank label; handleGetTitleMetadataSuccess
        // swaps in the main container.
        getContainer().setWidget(blankLabel);
    }

    /**
     * Sizes the scroll area from the tab size minus fixed margins, clamped to the minimums.
     * Example: an 800 by 600 tab with a 30 pixel button bar gives 780 by 545 (600 - 25 - 30); a
     * tab 60 wide gives 40, which is raised to 50.
     */
    private void updateScrollContainerSize()
    {
        int width = getTabWidth() - 20;
        if (width < MINIMUM_WIDTH)
        {
            width = MINIMUM_WIDTH;
        }

        // Uses the rendered height of the button bar, so the value matches the layout only while
        // the main container is shown.
        int height = getTabHeight() - 25 - buttonContainer.getOffsetHeight();
        if (height < MINIMUM_HEIGHT)
        {
            height = MINIMUM_HEIGHT;
        }

        scrollContainer.setPixelSize(width, height);
    }

    /**
     * Replaces the whole tab content with a loading label, which also removes the main container
     * until the load chain finishes.
     */
    private void showLoadingMessage()
    {
        String message = getViewMessages().metadataLoading();
        getContainer().setWidget(new LabelWidget(message));
    }

    /**
     * Starts a full reload; the busy indicator and loading message stay until one of the callbacks
     * in the load chain hides them.
     */
    @Override
    public void refresh()
    {
        showBusyIndicator();
        showLoadingMessage();

        refreshTitleMetadata();
    }

    private void saveClickedAction()
    {
        performSaveAction(false);
    }

    private void saveAsDraftClickedAction()
    {
        performSaveAction(true);
    }

    /**
     * Validates locally, then builds a new UITitle carrying only the id and the root asset. It
     * sends the title to one of four service calls, chosen by whether an id is present and by the
     * draft flag.
     */
    private void performSaveAction(boolean draft)
    {
        // We first clear all validationMessages that may have been added at a previous point in time.
        validationViewInput.clearMessages();
        // Refreshing right after clearing removes stale messages even when the method returns
        // early.
        validationView.refresh();

        // Clears any earlier feedback before the new attempt.
        getTitleView().setFeedbackMessage(null);

        // Nothing to save without an asset.
        if (assetInfo == null || assetInfo.getAsset() == null)
        {
            return;
        }

        // Collect local validation messages
        List<AssetValidationMessage> messages = validationViewInput.getAssetValidationMessages();
        // The asset panel exists only after metadata has loaded; its validation results are
        // appended to the asset message list taken from the view input.
        if (assetPanel != null)
        {
            List<AssetValidationMessage> metadataMessages = assetPanel.validate();
            messages.addAll(metadataMessages);
        }

        // Any message from either source blocks the save, and nothing is sent to the service.
        if (messages.size() > 0)
        {
            // Local validation errors found, update local validation messages on the widget
            validationView.refresh();

            // Display failure message
            String feedbackMessage = getViewMessages().titleMetadataValidationErrorMessage();
            getTitleView().setFeedbackMessage(feedbackMessage);

            // Scroll the scroll container to the top left so that the error messages and header are
            // visible.
            scrollContainer.scrollToLeft();
            scrollContainer.scrollToTop();
            return;
        }

        // Only the id and the root asset are filled in; the rest of the metadata is left as a new
        // UITitleMetadata.
        UITitle title = new UITitle();
        title.setMetadata(new UITitleMetadata());
        title.setId(getViewInput().getTitleId());
        title.getMetadata().setRootAsset(assetInfo.getAsset());

        // The busy indicator is hidden by the failure handlers, or by
        // handleGetTitleMetadataSuccess when a success handler rebuilds the panel.
        showBusyIndicator();

        // A null id means the view input has no title yet, so the title is created rather than
        // updated.
        if (title.getId() == null)
        {
            // When the id is null this implies this is a new title.
            if (draft)
            {
                createTitleAsDraft(title);
            }
            else
            {
                createTitle(title);
            }
        }
        else
        {
            // When the id is not null this implies we are editing an existing title.
            if (draft)
            {
                updateTitleMetadataAsDraft(title);
            }
            else
            {
                // Commit this metadata change immediately.
                updateTitleMetadata(title, getTitleView().getViewInput().getRequestKey(),
                        getTitleView().getViewInput().getAction(), getTitleView().getViewInput().getListOfAssetIds());
            }
        }
    }

    /**
     * Clears the feedback and leaves editing through onCancelled; no save or server call is made.
     */
    private void cancelClickedAction()
    {
        getTitleView().setFeedbackMessage("");
        onCancelled();
    }

    /**
     * Runs after a successful committed update; the confirmation is sent only when a request key
     * exists and the action equals ACTION_CORRECT.
     */
    private void notifyWorkflowIfNecessary()
    {
        Long requestKey = getTitleView().getViewInput().getRequestKey();
        if (requestKey != null)
        {
            String action = getTitleView().getViewInput().getAction();
            if (action.equals(ACTION_CORRECT))
            {
                sendValidationSuccessConfirmationToWorkflow(requestKey);
            }
        }
    }

    /**
     * The success callback does nothing; a failure is shown in a browser alert.
     */
    private void sendValidationSuccessConfirmationToWorkflow(long requestKey)
    {
        getViewService().sendValidationSuccessConfirmation(requestKey, new NeptuneAsyncCallback<Void>()
        {
            @Override
            public void onNeptuneSuccess(Void result)
            {
            }

            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                Window.alert(caught.getLocalizedMessage());
            }
        });
    }

    /**
     * Collects the ids for the select notification. The title id comes from the title view's
     * input, the asset id from the asset panel's selection, and the request key from this tab's
     * input.
     */
    private void mapClickedAction()
    {
        long titleId = getTitleView().getViewInput().getTitleId();
        long assetId = assetPanel.getSelectedAssetInfo().getAsset().getId();
        long requestKey = getViewInput().getRequestKey();

        sendSelectAssetNotificationToWorkflow(titleId, assetId, requestKey);
    }

    /**
     * On success, alerts the user and leaves editing through onCancelled; on failure it only
     * alerts, so the tab stays open.
     */
    private void sendSelectAssetNotificationToWorkflow(long titleId, long assetId, long requestKey)
    {
        getViewService().sendSelectAssetNotification(titleId, assetId, requestKey, new NeptuneAsyncCallback<Void>()
        {
            @Override
            public void onNeptuneSuccess(Void result)
            {
                // remote modification succeeded, stop the content editing process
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
     * Sends an active create; both outcomes pass draft as false to the shared handlers.
     */
    private void createTitle(UITitle title)
    {
        getViewService().createTitle(title, new NeptuneAsyncCallback<UITitle>()
        {
            @Override
            public void onNeptuneSuccess(UITitle result)
            {
                handleCreateTitleSuccess(result, false);
            }

            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                handleCreateTitleFailure(caught, false);
            }
        });
    }

    /**
     * Same as createTitle but through the draft service call, passing draft as true.
     */
    private void createTitleAsDraft(UITitle title)
    {
        getViewService().createTitleAsDraft(title, new NeptuneAsyncCallback<UITitle>()
        {
            @Override
            public void onNeptuneSuccess(UITitle result)
            {
                handleCreateTitleSuccess(result, true);
            }

            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                handleCreateTitleFailure(caught, true);
            }
        });
    }

    /**
     * Tells the title view about the new title and adds the validation messages from the returned
     * metadata. It then rebuilds the panel from that metadata, which also hides the busy
     * indicator.
     */
    private void handleCreateTitleSuccess(UITitle result, boolean draft)
    {
        // Update title view
        onTitleCreated(result);

        List<UITitleValidationMessage> messages = result.getMetadata().getValidationMessages();
        // Messages are appended rather than replaced; performSaveAction cleared the list before
        // sending the request.
        validationViewInput.getTitleValidationMessages().addAll(messages);
        validationView.refresh();

        // This will also refresh the user interface.
        handleGetTitleMetadataSuccess(result.getMetadata());

        // Display the success task completion message.
        String feedbackMessage = getViewMessages().titleCreateSuccessMessage();
        getTitleView().setFeedbackMessage(feedbackMessage);
    }

    /**
     * Chooses the feedback by exception type. A validation exception adds its messages and picks
     * the fatal, save-as-draft or plain validation text. A deleted title is shown as a severe
     * error, and a service exception with a localized message shows that message; any other
     * failure keeps the general text.
     */
    private void handleCreateTitleFailure(Throwable caught, boolean draft)
    {
        boolean isSevere = false;
        String feedbackMessage = getViewMessages().titleCreateGeneralFailureMessage();
        if (caught instanceof TitleValidationUIException)
        {
            TitleValidationUIException ex = (TitleValidationUIException) caught;

            List<UITitleValidationMessage> messages = ex.getValidationMessages();
            if (messages != null)
            {
                validationViewInput.getTitleValidationMessages().addAll(messages);
            }

            if (ex.isFatal())
            {
                String error = ex.getLocalizedMessage();
                feedbackMessage = getViewMessages().titleCreateFailureMessage(error);
            }
            else if (!draft && canSaveAsDraft())
            {
                // The save-as-draft hint is offered only for a non-draft save, and only when no
                // title message carries the invalid license date code.
                feedbackMessage = getViewMessages().titleCreateValidationFailureSaveAsDraft();
            }
            else
            {
                feedbackMessage = getViewMessages().titleCreateValidationFailureMessage();
            }

            validationView.refresh();
        }
        else if (caught instanceof ReadDeletedTitleException)
        {
            isSevere = true;
            // The severe error text uses getMessage rather than the localized message.
            feedbackMessage = caught.getMessage();
        }
        else if (canShowErrorMessage(caught))
        {
            String msg = caught.getLocalizedMessage();
            feedbackMessage = getViewMessages().titleCreateFailureMessage(msg);
        }

        if (isSevere)
        {
            showSevereError(feedbackMessage);
        }
        else
        {
            getTitleView().setFeedbackMessage(feedbackMessage);
        }

        // The busy indicator is hidden here in every case, since no reload follows a failure.
        hideBusyIndicator();
    }

    /**
     * True only for a TitleServiceException that reports a localized message; every other
     * throwable type gives false.
     */
    private boolean canShowErrorMessage(Throwable error)
    {
        boolean localized = false;
        if (error instanceof TitleServiceException)
        {
            TitleServiceException exception = (TitleServiceException) error;
            localized = exception.isLocalizedMessage();
        }

        return localized;
    }

    /**
     * A committed update passes the request key, action and asset id list from the title view's
     * input; after success the workflow may be notified.
     */
    private void updateTitleMetadata(UITitle title, Long requestKey, String action, String listOfAssetIds)
    {
        getViewService().updateTitleMetadata(title, requestKey, action, listOfAssetIds, new NeptuneAsyncCallback<UITitle>()
        {
            @Override
            public void onNeptuneSuccess(UITitle result)
            {
                handleUpdateTitleMetadataSuccess(result, false);
                // Runs after the success handler, so the panel has been rebuilt before the
                // workflow confirmation is sent.
                notifyWorkflowIfNecessary();
            }

            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                handleUpdateTitleMetadataFailure(caught, false);
            }
        });
    }

    /**
     * A draft update sends only the title, without any workflow data, and never notifies the
     * workflow.
     */
    private void updateTitleMetadataAsDraft(UITitle title)
    {
        getViewService().updateTitleMetadataAsDraft(title, new NeptuneAsyncCallback<UITitle>()
        {
            @Override
            public void onNeptuneSuccess(UITitle result)
            {
                handleUpdateTitleMetadataSuccess(result, true);
            }

            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                handleUpdateTitleMetadataFailure(caught, true);
            }
        });
    }

    /**
     * Mirrors handleCreateTitleSuccess, but reports an update to the title view and shows the
     * update success text.
     */
    private void handleUpdateTitleMetadataSuccess(UITitle result, boolean draft)
    {
        // Update title view
        onTitleUpdated(result);

        List<UITitleValidationMessage> messages = result.getMetadata().getValidationMessages();
        validationViewInput.getTitleValidationMessages().addAll(messages);
        validationView.refresh();

        // This will also refresh the user interface.
        handleGetTitleMetadataSuccess(result.getMetadata());

        // Display the success task completion message.
        String feedbackMessage = getViewMessages().titleUpdateSuccessMessage();
        getTitleView().setFeedbackMessage(feedbackMessage);
    }

    /**
     * Follows the same decision order as handleCreateTitleFailure, using the update message texts.
     */
    private void handleUpdateTitleMetadataFailure(Throwable caught, boolean draft)
    {
        boolean isSevere = false;
        String feedbackMessage = getViewMessages().titleUpdateGeneralFailureMessage();
        if (caught instanceof TitleValidationUIException)
        {
            TitleValidationUIException ex = (TitleValidationUIException) caught;

            List<UITitleValidationMessage> messages = ex.getValidationMessages();
            if (messages != null)
            {
                validationViewInput.getTitleValidationMessages().addAll(messages);
            }

            if (ex.isFatal())
            {
                String error = ex.getLocalizedMessage();
                feedbackMessage = getViewMessages().titleUpdateFailureMessage(error);
            }
            else if (!draft && canSaveAsDraft())
            {
                feedbackMessage = getViewMessages().titleUpdateValidationFailureSaveAsDraft();
            }
            else
            {
                feedbackMessage = getViewMessages().titleUpdateValidationFailureMessage();
            }

            validationView.refresh();
        }
        else if (caught instanceof ReadDeletedTitleException)
        {
            isSevere = true;
            feedbackMessage = caught.getMessage();
        }
        else if (canShowErrorMessage(caught))
        {
            String msg = caught.getLocalizedMessage();
            feedbackMessage = getViewMessages().titleUpdateFailureMessage(msg);
        }

        if (isSevere)
        {
            showSevereError(feedbackMessage);
        }
        else
        {
            getTitleView().setFeedbackMessage(feedbackMessage);
        }

        hideBusyIndicator();
    }

    /**
     * Returns true if and only if the message list does not contain an invalid license date message.
     * 
     * @return True when no invalid license date message is present, false otherwise
     */
    private boolean canSaveAsDraft()
    {
        // Scans the title messages, which at this point include those added from the failed
        // request. Example: a message with error code "invalid_license_date" matches because case
        // is ignored, so the method returns false.
        Iterator iterator = validationViewInput.getTitleValidationMessages().iterator();
        while (iterator.hasNext())
        {
            UITitleValidationMessage message = (UITitleValidationMessage) iterator.next();
            // A message with a null error code is skipped rather than compared.
            if (message.getErrorCode() != null && message.getErrorCode().equalsIgnoreCase(INVALID_LICENSE_DATE))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * First step of the load chain: resets the specification and file paths so earlier values are
     * not reused, clears the messages, then fetches the specification.
     */
    private void refreshTitleMetadata()
    {
        currentSpecification = null;
        filePaths = null;

        // The buttons stay hidden until updateTabButtons runs after a successful load.
        disableTabButtons();

        validationViewInput.clearMessages();
        validationView.refresh();

        // The chain runs specification, then file paths, then metadata; each success handler
        // starts the next request.
        getViewInput().getSpecification(new NeptuneAsyncCallback<UIAssetSpecification>()
        {
            @Override
            public void onNeptuneSuccess(UIAssetSpecification result)
            {
                handleGetSpecificationSuccess(result);
            }

            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                handleGetSpecificationFailure(caught);
            }
        });
    }

    private void disableTabButtons()
    {
        selectButton.setVisible(false);
        selectButton.setEnabled(false);
        saveButton.setVisible(false);
        saveButton.setEnabled(false);
        saveAsDraftButton.setVisible(false);
        saveAsDraftButton.setEnabled(false);
    }

    /**
     * Example: select mode on an editable title shows only the select button; without select mode,
     * save and save as draft are shown; a read-only title hides all three.
     */
    private void updateTabButtons(UITitleMetadata metadata)
    {
        boolean readOnly = isReadOnly(metadata);
        boolean selectMode = getViewInput().isSelectButtonVisible();

        selectButton.setVisible(selectMode && !readOnly);
        selectButton.setEnabled(selectMode && !readOnly);
        saveButton.setVisible(!selectMode && !readOnly);
        saveButton.setEnabled(!selectMode && !readOnly);
        saveAsDraftButton.setVisible(!selectMode && !readOnly);
        saveAsDraftButton.setEnabled(!selectMode && !readOnly);
    }

    /**
     * A title is editable only when its metadata is active and the user holds the matching
     * permission: modify when a title id exists, create when there is none. Example: an inactive
     * title is read-only even with modify permission.
     */
    private boolean isReadOnly(UITitleMetadata metadata)
    {
        boolean editable = metadata.isActive();

        if (getViewInput().getTitleId() != null)
        {
            editable &= getViewInput().hasTitleModifyPermission();
        }
        else
        {
            editable &= getViewInput().hasTitleCreatePermission();
        }

        return (editable == false);
    }

    /**
     * Stores the specification before fetching file paths, because handleGetTitleMetadataSuccess
     * reads it at the end of the chain.
     */
    private void handleGetSpecificationSuccess(UIAssetSpecification specification)
    {
        currentSpecification = specification;

        getViewInput().getFilePaths(new NeptuneAsyncCallback<List<UIAssetFilePath>>()
        {
            @Override
            public void onNeptuneSuccess(List<UIAssetFilePath> result)
            {
                handleGetFilePathsSuccess(result);
            }

            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                handleGetFilePathsFailure(caught);
            }
        });
    }

    /**
     * Shows an error panel in place of the tab. The message names the specification when the view
     * input has a name, and the error text is empty when no throwable is given.
     */
    private void handleGetSpecificationFailure(Throwable caught)
    {
        String error = (caught != null) ? caught.getLocalizedMessage() : "";
        String name = getViewInput().getSpecificationName();
        String message = (name != null) ? getViewMessages().specificationFetchFailure(name, error) : getViewMessages().defaultSpecificationFetchFailure(error);

        showErrorPanel(message);
        hideBusyIndicator();
    }

    /**
     * Stores the paths for the AssetPanel, then requests the metadata.
     */
    private void handleGetFilePathsSuccess(List<UIAssetFilePath> filePaths)
    {
        this.filePaths = filePaths;

        getViewInput().getMetadata(new NeptuneAsyncCallback<UITitleMetadata>()
        {
            @Override
            public void onNeptuneSuccess(UITitleMetadata result)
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
     * A failed file path fetch is not reported; loading continues with an empty list.
     */
    private void handleGetFilePathsFailure(Throwable caught)
    {
        handleGetFilePathsSuccess(new ArrayList<UIAssetFilePath>());
    }

    /**
     * Builds an AssetInfo from the root asset and its definition in the stored specification, then
     * creates a new AssetPanel and shows the main container. It finally updates size, scroll
     * position, header and buttons before marking the tab updated.
     */
    private void handleGetTitleMetadataSuccess(UITitleMetadata metadata)
    {
        UIAssetSpecification specification = currentSpecification;

        UIAsset asset = metadata.getRootAsset();
        // After a save, the specification stored by the last load is reused for the returned
        // metadata.
        UIAssetDefinition definition = specification.getAssetDefinition(asset.getAssetType());
        assetInfo = new AssetTree.AssetInfo(asset, definition);

        // Select mode also makes the panel read-only, even when the title itself could be edited.
        boolean readOnly = isReadOnly(metadata) || getViewInput().isSelectButtonVisible();

        assetPanel = new AssetPanel(assetInfo, filePaths, readOnly);
        assetPanelContainer.setWidget(assetPanel);

        // The widget is swapped only when needed; refresh replaces it with loading or error
        // content, so the main container must be put back.
        if (getContainer().getWidget() != mainContainer)
        {
            getContainer().setWidget(mainContainer);
        }

        // Resize the scroll container once the main container is shown.
        updateScrollContainerSize();

        // Scrolls to the top left so the validation messages above the asset panel are in view.
        scrollContainer.scrollToLeft();
        scrollContainer.scrollToTop();

        updateHeaderLabel(metadata);
        updateTabButtons(metadata);
        markUpdated();
        hideBusyIndicator();
    }

    /**
     * A deleted title becomes a severe error; any other failure shows an error panel with the
     * localized text.
     */
    private void handleGetTitleMetadataFailure(Throwable caught)
    {
        if (caught instanceof ReadDeletedTitleException)
        {
            showSevereError(caught.getMessage());
            hideBusyIndicator();
        }
        else
        {
            String error = caught.getLocalizedMessage();
            String message = getViewMessages().metadataFetchError(error);
            showErrorPanel(message);
            hideBusyIndicator();
        }
    }

    /**
     * The header name comes from the "AssetName" string field of the first TITLE asset; a missing
     * asset, a non-string field or a null value gives an empty name.
     */
    private void updateHeaderLabel(UITitleMetadata metadata)
    {
        String titleName = "";

        UIAsset title = getTitleAsset(metadata.getRootAsset());
        if (title != null)
        {
            UIField field = title.getRootField().getChildren().getField("AssetName");
            if (field instanceof UIStringField)
            {
                titleName = ((UIStringField) field).getValue();
                if (titleName == null)
                {
                    titleName = "";
                }
            }
        }

        updateTitleHeader(titleName, metadata.getTitleStatus());
    }

    /**
     * Depth-first search: returns the asset itself when its type is "TITLE", otherwise searches
     * the children of group assets in order and stops at the first match. It returns null when no
     * match is found.
     */
    private UIAsset getTitleAsset(UIAsset asset)
    {
        // Use recursion to find the TITLE asset.
        UIAsset titleAsset = null;

        if ("TITLE".equals(asset.getAssetType()))
        {
            titleAsset = asset;
        }
        else if (asset instanceof UIGroupAsset)
        {
            UIGroupAsset groupAsset = (UIGroupAsset) asset;

            Iterator iterator = groupAsset.getChildren().getAll().iterator();
            while (iterator.hasNext())
            {
                UIAsset childAsset = (UIAsset) iterator.next();
                titleAsset = getTitleAsset(childAsset);

                if (titleAsset != null)
                {
                    break;
                }
            }
        }

        return titleAsset;
    }

    /**
     * Package-visible hook that focuses the asset panel on the field of a validation message; it
     * does nothing before any metadata has loaded.
     */
    void showWidget(AssetValidationMessage message)
    {
        if (assetPanel != null)
        {
            assetPanel.setFocus(message);
        }
    }
}
