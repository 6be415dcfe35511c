/*
 * Adds the selected titles to an existing title list through the ITitleListService RPC and reports
 * the outcome to the caller's callback. execute first checks that the action input names a title
 * list and fails locally if it does not; otherwise the server call's success becomes an
 * AddTitleToTitleListResult holding the spec and list ID. gotoResultPage later reads those two
 * values back to navigate to that list's view page, so execute must have produced the result it
 * receives. Server failures are turned into localized messages before reaching the callback.
 */
package com.sysavio.cms.portal.content.client.services.title;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.content.client.rpc.titlelist.ITitleListService;
import com.sysavio.cms.portal.content.client.rpc.titlelist.ITitleListServiceAsync;
import com.sysavio.cms.portal.content.client.services.titlelist.TitleListException;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IOperationResult;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IView;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.TitleActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ViewInput;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

import java.util.List;

public class AddTitleToTitleList implements ITitleService {
	private ContentConstants displayConstants = (ContentConstants) GWT.create(ContentConstants.class);
	
    @Override
    /**
     * Executes the service which adds titles to an existing Title List. 
     */
    public void execute(final List<Long> titleIds, final String serviceParameter, final IActionInput inputData,
        final AsyncCallback<IOperationResult> callback) {

        // Assumes the caller always passes a TitleActionInput; any other IActionInput makes this
        // cast throw ClassCastException.
        final TitleActionInput actionInput = (TitleActionInput) inputData;
        // A list ID of 0 means no title list was chosen, so the request fails here without any
        // server call.
        if (actionInput.getTitleListId() == 0L) {
            callback.onFailure(new RuntimeException(displayConstants.selectTitleListError()));
            return;
        }

        // Make Async Callback to perform service from remote client proxy
        ITitleListServiceAsync service = GWT.create(ITitleListService.class);
        service.addTitlesToTitleList(actionInput.getTitleListId(), titleIds,
            new NeptuneAsyncCallback<Void>() {
                public void onNeptuneFailure(final Throwable exc) {
                    // A TitleListException carries an error code that is used as the key for the
                    // localized message; any other failure gets the generic add-to-list message.
                    if (exc instanceof TitleListException) {
                        String errorCode = ((TitleListException) exc).getErrorCode();
                        callback.onFailure(new RuntimeException(displayConstants.getString(errorCode)));
                    } else {
                        callback.onFailure(new RuntimeException(displayConstants.addToTitleListErrorMsg()));
                    }
                }

                @Override
                public void onNeptuneSuccess(final Void result) {
                    // If no exception was thrown, then we are good.
                    callback.onSuccess(new AddTitleToTitleListResult(actionInput.getSpec(), actionInput.getTitleListId()));
                }
            });
    }

    @Override
    public String getDescription() {
        return displayConstants.addTitleToList();
    }

    @Override
    public String getName() {
        return displayConstants.addTitleToListServiceName();
    }

    @Override
    public void getServiceParameters(final NeptuneAsyncCallback<List<String>> callback) {
        // This service takes no parameters, so the callback receives null rather than an empty
        // list.
        callback.onSuccess(null);
    }

    /**
     * The result must be the AddTitleToTitleListResult built by execute; for example, list ID 42
     * with spec S gives the token Content.TitleLists.View?titleListId=42&spec=S.
     */
    public void gotoResultPage(final IOperationResult result, final IView sourceView) {
        // Go to the updated Title List page to display resulting Titles
        History.newItem("Content.TitleLists.View?titleListId=" + ((AddTitleToTitleListResult) result).getTitleListId()
            + "&spec=" + ((AddTitleToTitleListResult) result).getSpec());
    }

    /**
     * Returning false means the action runs without asking the user first.
     */
    @Override
    public boolean getConfirmation() {
        return false;
    }

	/**
	 * The service is offered only when the current view already refers to a title list, which
	 * matches the non-zero ID check in execute.
	 */
	@Override
	public boolean isSelected(ViewInput inputData) {
		// Only enable the service when a Title List is given
		return (inputData.getTitleListId() != 0);
	}        
}
