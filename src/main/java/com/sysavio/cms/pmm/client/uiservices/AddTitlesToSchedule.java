/*
 * Adds the titles selected in a title list to the schedule that list shows, as a title service.
 * execute first takes the schedule id from the action input, then calls the schedule RPC service.
 * It turns the RPC outcome into either a success result naming how many titles were sent, or a
 * NeptuneException whose text getFailureMessage builds. gotoResultPage then shows that result's
 * message by refreshing the view the action came from.
 */
package com.sysavio.cms.pmm.client.uiservices;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.pmm.client.IScheduleService;
import com.sysavio.cms.pmm.client.IScheduleServiceAsync;
import com.sysavio.cms.pmm.client.i18n.ContentConstants;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IOperationResult;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IView;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.TitleActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ViewInput;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * Title service offered by the PMM component: adds the selected titles to the schedule whose
 * title list is shown (the schedule id of the action input), through the schedule RPC service.
 */
public class AddTitlesToSchedule implements ITitleService {

    /**
     * Shared by every instance and returned as is by getServiceActionParameters, so all callers
     * see the same two entries.
     */
    private static final Map<String, String> serviceActionParameters = new HashMap<String, String>();

    static {
        serviceActionParameters.put("TITLE_TYPE", "MASTER");
        serviceActionParameters.put("UPDATE_TYPE", "MULTIPLE");
    }

    private transient ContentConstants constants = (ContentConstants) GWT.create(ContentConstants.class);

    @Override
    public void execute(final List<Long> titleIds, String type, IActionInput actionInput,
            final AsyncCallback<IOperationResult> callback) {
        // Any input other than a TitleActionInput counts as schedule id 0.
        long scheduleId = actionInput instanceof TitleActionInput ? ((TitleActionInput) actionInput).getScheduleId() : 0;
        // With no schedule the caller fails at once and no RPC is made.
        if (scheduleId == 0) {
            callback.onFailure(new NeptuneException(constants.scheduleRequiredFailure()));
            return;
        }
        // A new RPC proxy is created on each execute call.
        IScheduleServiceAsync service = (IScheduleServiceAsync) GWT.create(IScheduleService.class);
        service.addTitlesToSchedule(scheduleId, titleIds, new NeptuneAsyncCallback<Void>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                callback.onFailure(new NeptuneException(getFailureMessage(caught)));
            }

            @Override
            public void onNeptuneSuccess(Void result) {
                // The count is the size of the id list as sent, e.g. 3 ids give the success0 text,
                // " 3 ", then the success1 text.
                callback.onSuccess(new AddTitlesResult(constants.addTitlesServiceSuccess0() + " " + titleIds.size()
                        + " " + constants.addTitlesServiceSuccess1()));
            }
        });
    }

    /**
     * Validation codes are shown by their constant text (the code itself when no constant has that
     * name), one a line; other schedule failures after the schedule failure text.
     */
    private String getFailureMessage(Throwable caught) {
        if (caught instanceof TitleScheduleValidation) {
            StringBuilder text = new StringBuilder();
            // Codes are joined with "\n" only between entries, e.g. two codes give "text1\ntext2",
            // and an empty code list gives an empty message.
            for (String code : ((TitleScheduleValidation) caught).getErrorCodes()) {
                if (text.length() > 0) {
                    text.append("\n");
                }
                try {
                    // The lookup uses the code as a constant name, which is why validation codes
                    // carry "_" instead of "-"; an unknown name raises MissingResourceException.
                    text.append(constants.getString(code));
                } catch (MissingResourceException e) {
                    text.append(code);
                }
            }
            return text.toString();
        }
        if (caught instanceof ScheduleException) {
            return constants.addTitlesServiceScheduleFailure() + " " + caught.getMessage();
        }
        // Failures of any other type pass their own message through unchanged.
        return caught.getMessage();
    }

    @Override
    public void gotoResultPage(IOperationResult result, IView sourceView) {
        // The view is refreshed with the message built in execute, on success or failure.
        sourceView.refresh(result.getMessage());
    }

    @Override
    public void getServiceParameters(IActionInput actionInput, NeptuneAsyncCallback<List<String>> callback) {
        // No extra parameters are asked for, so null is passed straight to the callback.
        callback.onSuccess(null);
    }

    @Override
    public Map<String, String> getServiceActionParameters() {
        return serviceActionParameters;
    }

    @Override
    public String getName() {
        return constants.addTitlesServiceName();
    }

    @Override
    public String getDescription() {
        return constants.addTitlesServiceDescription();
    }

    @Override
    public boolean getConfirmation() {
        return false;
    }

    /**
     * Offered only where a schedule's titles are shown.
     */
    @Override
    public boolean isSelected(ViewInput viewInput) {
        // A view with schedule id 0 has no schedule, matching the check execute makes.
        return viewInput.getScheduleId() != 0;
    }

    @Override
    public boolean needTitlesTobeSelected() {
        return true;
    }

    private static class AddTitlesResult implements IOperationResult {
        private String message;

        @SuppressWarnings("unused")
        AddTitlesResult() {
        }

        AddTitlesResult(String message) {
            this.message = message;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }
}
