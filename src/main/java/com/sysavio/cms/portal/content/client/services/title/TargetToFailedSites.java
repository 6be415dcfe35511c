/*
 * Retargets selected master titles to the sites where an earlier targeting failed. execute ignores
 * the service parameter and sends only the title ids to the site service's targetToFailedSites
 * call. prepareResult turns the reply into one text message, which gotoResultPage shows by
 * refreshing the source view. getServiceParameters offers no choices, and the busy indicator stays
 * centered from the call until its reply arrives.
 */
package com.sysavio.cms.portal.content.client.services.title;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.i18n.I18nContentConstants;
import com.sysavio.cms.portal.content.client.i18n.I18nContentMessages;
import com.sysavio.cms.portal.content.client.title.service.ITitleSitesService;
import com.sysavio.cms.portal.content.client.title.service.ITitleSitesServiceAsync;
import com.sysavio.cms.portal.content.client.title.service.TargetToFailedSitesResponse;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IOperationResult;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IView;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ViewInput;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TargetToFailedSites implements ITitleService {

    /**
     * Separates the targeted, failed and untargeted sections, and each failed entry from the next.
     */
    private static final String NEWLINE_CHAR = "\n";
    private I18nContentConstants displayConstants;
    private I18nContentMessages displayMessages;
    private static final Map<String, String> serviceActionParameters = new HashMap<>();
    private final BusyIndicator busyIndicator = new BusyIndicator();

    static {
        serviceActionParameters.put("TITLE_TYPE", "MASTER");
        serviceActionParameters.put("UPDATE_TYPE", "MULTIPLE, SINGLE");
    }

    @Override
    public void execute(List<Long> titleIds, String serviceParameter, IActionInput input, final AsyncCallback<IOperationResult> callback) {
        busyIndicator.center();

        // Unlike TargetSites, neither input nor serviceParameter is read, so no site selection is
        // checked before the call.
        ITitleSitesServiceAsync service = GWT.create(ITitleSitesService.class);
        service.targetToFailedSites(titleIds, new NeptuneAsyncCallback<TargetToFailedSitesResponse>() {
            public void onNeptuneFailure(Throwable caught) {
                callback.onFailure(caught);
                busyIndicator.hide();
            }

            @Override
            public void onNeptuneSuccess(TargetToFailedSitesResponse response) {
                callback.onSuccess(prepareResult(response));
                busyIndicator.hide();
            }
        });
    }

    @Override
    public String getDescription() {
        return displayConstants.runTargetToFailedSitesServiceDescription();
    }

    @Override
    public String getName() {
        return displayConstants.runTargetToFailedSitesServiceName();
    }

    @Override
    public boolean getConfirmation() {
        return true;
    }

    @Override
    public boolean isSelected(ViewInput inputData) {
        return false;
    }

    @Override
    public void getServiceParameters(IActionInput input, final NeptuneAsyncCallback<List<String>> callback) {
        // Succeeds at once with null rather than a list, so no parameter choices come from the
        // server.
        callback.onSuccess(null);
    }

    @Override
    public Map<String, String> getServiceActionParameters() {
        return serviceActionParameters;
    }

    public void gotoResultPage(IOperationResult result, IView sourceView) {
        sourceView.refresh(result.getMessage());
    }

    @Override
    public boolean needTitlesTobeSelected() {
        return true;
    }

    /**
     * The name, the description and every part of the result text depend on these two localization
     * objects.
     */
    public TargetToFailedSites() {
        displayConstants = new I18nContentConstants("content");
        displayMessages = new I18nContentMessages();
    }

    /**
     * Joins up to three sections in a fixed order: targeted ids, then failures, then untargeted
     * ids, with each later section preceded by a newline. With targeted [1, 2], no failures and
     * untargeted [3], the message is the targeted text for "1, 2", a newline, then the untargeted
     * text for "3". When all three collections are empty, the message is the empty string.
     */
    private IOperationResult prepareResult(TargetToFailedSitesResponse response) {
        StringBuilder sb = new StringBuilder();

        if (!response.getTargetedTitleIds().isEmpty()) {
            String targetedTitleIds = listToStringWithCommaSeparated(response.getTargetedTitleIds());
            sb.append(displayMessages.targetToFailedSitesTargetedMessage(targetedTitleIds));
        }
        if (!response.getFailedIds().isEmpty()) {
            sb.append(NEWLINE_CHAR);
            sb.append(prepareFailedResult(response));
        }

        if (!response.getUntargetedTitleIds().isEmpty()) {
            sb.append(NEWLINE_CHAR);
            String untargetedTitleIds = listToStringWithCommaSeparated(response.getUntargetedTitleIds());
            sb.append(displayMessages.targetToFailedSitesUntargetedMessage(untargetedTitleIds));
        }

        return new TargetSitesResult(sb.toString());
    }

    /**
     * Gives "4, 8, 15" for [4, 8, 15] and the empty string for an empty list.
     */
    private String listToStringWithCommaSeparated(List<Long> titleIds) {
        StringBuilder ids = new StringBuilder();
        for (long id : titleIds) {
            if (ids.length() > 0) ids.append(", ");
            ids.append(id);
        }
        return ids.toString();
    }

    /**
     * Lists each failed title as id[reason], one per line, in the map's iteration order. For
     * example {9: timeout, 12: offline} becomes "9[timeout]", a newline, then "12[offline]". The
     * lines are then wrapped in the localized failure message.
     */
    private String prepareFailedResult(TargetToFailedSitesResponse response) {
        StringBuilder titleIdsWithFailure = new StringBuilder();
        Iterator<Map.Entry<Long, String>> iter = response.getFailedIds().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Long, String> entry = iter.next();
            if (titleIdsWithFailure.length() > 0) titleIdsWithFailure.append(NEWLINE_CHAR);
            titleIdsWithFailure.append(entry.getKey() + "[" + entry.getValue() + "]");
        }
        return displayMessages.targetToFailedSitesFailure(titleIdsWithFailure.toString());
    }

    /**
     * Carries the finished message back to the caller of execute; gotoResultPage reads it through
     * getMessage.
     */
    private class TargetSitesResult implements IOperationResult {
        String message;

        public TargetSitesResult(String message) {
            this.message = message;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }
}
