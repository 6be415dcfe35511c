package com.sysavio.cms.portal.content.client.services.title;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.content.client.rpc.title.AssociatedToTitleListUIException;
import com.sysavio.cms.portal.content.client.rpc.title.ITitleDeleteService;
import com.sysavio.cms.portal.content.client.rpc.title.ITitleDeleteServiceAsync;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IOperationResult;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IView;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ViewInput;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.PopupContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delete ITitleService for Content Assets. Delete methods are barred if 
 * the Title to be deleted is part of a Title List. A Dialog, in this case,
 * will present two options and the final behavior is based on which option
 * was selected. 
 * 1. Abort the deletion.
 * 2. Remove it from any Title Lists that are holding it and delete the Title.
 */
public class DeleteService implements ITitleService {
    private static final Map<String, String> SERVICE_ACTION_PARAMETERS = new HashMap<String, String>();

    static
    {
        SERVICE_ACTION_PARAMETERS.put("TITLE_TYPE", "MASTER, SERIES");
        SERVICE_ACTION_PARAMETERS.put("UPDATE_TYPE", "MULTIPLE, SINGLE");
    }

    private ContentConstants displayConstants = (ContentConstants) GWT.create(ContentConstants.class);

    @Override
    public boolean isSelected(ViewInput inputData) {
        // Enabled only outside schedule and Title List views, i.e. both IDs are 0.
        return inputData.getScheduleId() == 0 && inputData.getTitleListId() == 0;
    }

    @Override
    public void execute(final List<Long> titleIds, final String serviceParameter, final IActionInput inputData,
        final AsyncCallback<IOperationResult> callback) {
        // Make Async Callback to perform service from the remote delete proxy.
        final ITitleDeleteServiceAsync service = GWT.create(ITitleDeleteService.class);
        // First attempt uses force=false, so the server refuses titles held by a Title List
        // instead of silently removing those associations.
        service.delete(titleIds, false, new NeptuneAsyncCallback<Void>() {
            public void onNeptuneFailure(final Throwable caught) {
                // Only this exception leads to the confirmation dialog. Every other failure is
                // reported straight away.
                if (caught instanceof AssociatedToTitleListUIException) {
                    confirmWithUser(
                        new Runnable() { // Proceed to delete it from Title List
                            public void run() {
                                // The user agreed, so the same IDs are deleted again with
                                // force=true, which also removes the Title List associations.
                                service.delete(titleIds, true, new NeptuneAsyncCallback<Void>() {
                                    public void onNeptuneFailure(final Throwable caught) {
                                        handleServiceFailure(titleIds, callback, caught);
                                    }

                                    @Override
                                    public void onNeptuneSuccess(final Void result) {
                                        handleServiceSuccess(titleIds, callback);
                                    }
                                });
                            }
                        },
                        new Runnable() { // Abort service invocation.
                            // Declining is reported through onSuccess, not onFailure, carrying the
                            // abort message for the result page.
                            public void run() { callback.onSuccess(
                                    new DeleteResult(displayConstants.deleteServiceUserAbort()));
                            }
                        });
                } else { // This is not an exception that may be acceptable to the user.
                    // Unrelated failures skip the dialog and are reported with the title IDs and
                    // the server message.
                    handleServiceFailure(titleIds, callback, caught);
                }
            }

            @Override
            public void onNeptuneSuccess(final Void result) {
                handleServiceSuccess(titleIds, callback);
            }
        });
    }

    /**
     * Handler made available in case confirmation is required.
     * @param titleIds
     * @param callback
     */
    private void handleServiceSuccess(final List<Long> titleIds, final AsyncCallback<IOperationResult> callback) {
        // Example: IDs 3 and 7 produce the success text followed by " 3, 7".
        callback.onSuccess(
                new DeleteResult(displayConstants.deleteServiceSuccess() + " " + getTitleIdsList(titleIds)));
    }
    
    /**
     * Handler made available in case confirmation is required.
     * @param titleIds
     * @param callback
     * @param caught
     */
    private void handleServiceFailure(final List<Long> titleIds, final AsyncCallback<IOperationResult> callback, final Throwable caught) {
        // The message is the failure prefix, then the comma-separated IDs, then the exception's
        // localized message.
        String errorMsg = displayConstants.deleteServiceFailure() + getTitleIdsList(titleIds) + " "
                + caught.getLocalizedMessage();
        callback.onFailure(new NeptuneException(errorMsg));
    }

    /**
     * Display an confirmation Dialog which presents two possible options.
     * @param yes
     * @param no
     */
    private void confirmWithUser(final Runnable yes, final Runnable no) {
        // Shows the Title List association question with Yes and No buttons. Exactly one of the
        // two callbacks runs, after the popup is hidden.
        final PopupContainer confirmation = new PopupContainer(false, true);

        final VerticalContainer popContainer = new VerticalContainer();
        popContainer.add(new LabelWidget(displayConstants.deleteServiceConfirmTLAssociation()));

        final HorizontalContainer buttonContainer = new HorizontalContainer();
        final ButtonWidget yesButton = new ButtonWidget(displayConstants.confirmationYes());
        yesButton.addStyleDependentName("commit-button");
        yesButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent e) {
                // Hiding the popup first keeps the dialog from staying open while the second
                // delete request is in flight.
                confirmation.hide();
                yes.run();
            }
        });
        buttonContainer.add(yesButton);

        final ButtonWidget noButton = new ButtonWidget(displayConstants.confirmationNo());
        noButton.addStyleDependentName("dataloss-button");
        noButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent e) {
                confirmation.hide();
                no.run();
            }
        });
        buttonContainer.add(noButton);

        popContainer.add(buttonContainer);
        popContainer.setCellHorizontalAlignment(buttonContainer, VerticalContainer.ALIGN_CENTER);
        confirmation.add(popContainer);
        confirmation.center();
        confirmation.show();
    }

    /**
     * Concat a list of IDs into a comma separated String.
     * @param titleIds
     * @return comma separated list
     */
    private String getTitleIdsList(final List<Long> titleIds) {
        // Example: [3, 7, 9] gives "3, 7, 9"; an empty list gives "". The separator goes before
        // every ID except the first.
        StringBuilder deletedIds = new StringBuilder();
        for (Long titleId : titleIds) {
            long id = titleId;
            if (deletedIds.length() > 0) {
                deletedIds.append(", ");
            }
            deletedIds.append(id);
        }
        return deletedIds.toString();
    }

    @Override
    public String getDescription() {
        return displayConstants.deleteServiceDescription();
    }

    @Override
    public String getName() {
        return displayConstants.deleteServiceName();
    }

    public void gotoResultPage(final IOperationResult result, final IView sourceView) {
        // Refreshes the source view with the result message, which is either the success text or
        // the abort text.
        sourceView.refresh(result.getMessage());
    }

    @Override
    public void getServiceParameters(IActionInput actionInput, final NeptuneAsyncCallback<List<String>> callback) {
        callback.onSuccess(null);
    }

    @Override
    public boolean getConfirmation() {
        // Asks the user to confirm before execute runs. The Title List dialog is a separate second
        // step.
        return true;
    }

    /**
     * The kinds of titles (TITLE_TYPE) and of selection (UPDATE_TYPE) this action applies to.
     */
    @Override
    public Map<String, String> getServiceActionParameters()
    {
        return SERVICE_ACTION_PARAMETERS;
    }

    @Override
    public boolean needTitlesTobeSelected()
    {
        return true;
    }
}
