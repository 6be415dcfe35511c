/*
 * Lets a user send selected master titles to chosen distribution sites. getServiceParameters
 * fetches the active distribution site names to pick from, and execute receives the choice as one
 * comma-separated string. execute splits that string into names and calls the site service's
 * target with the title ids. prepareResult turns the reply into one text message of targeted ids
 * and per-title failures, which gotoResultPage shows by refreshing the source view. The busy
 * indicator is centered when execute starts and hidden once the call is rejected, fails or
 * completes.
 */
package com.sysavio.cms.portal.content.client.services.title;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.i18n.I18nContentConstants;
import com.sysavio.cms.portal.content.client.title.service.ITitleSitesService;
import com.sysavio.cms.portal.content.client.title.service.ITitleSitesServiceAsync;
import com.sysavio.cms.portal.content.client.title.service.TargetSitesResponse;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IOperationResult;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IView;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ViewInput;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TargetSites implements ITitleService {
    /**
     * Separates the failure block from the success text, and each failed entry from the next.
     */
    private static final String DELIMITER = "\n";
    private I18nContentConstants displayConstants;
    /**
     * Static and filled once, so every instance returns the same map, which marks the action for
     * MASTER titles with multiple or single updates.
     */
    private static final Map<String, String> _serviceActionParameters = new HashMap<>();
    private final BusyIndicator busyIndicator = new BusyIndicator();

    static {
        _serviceActionParameters.put("TITLE_TYPE", "MASTER");
        _serviceActionParameters.put("UPDATE_TYPE", "MULTIPLE, SINGLE");
    }

    public TargetSites() {
        displayConstants = new I18nContentConstants("content");
    }

    @Override
    public void execute(List<Long> titleIds, String serviceParameter, IActionInput input, final AsyncCallback<IOperationResult> callback) {
        busyIndicator.center();
        // Null or empty means no site was picked, so the caller gets a localized error and no
        // server call is made. The indicator is hidden here because no RPC callback will run to
        // hide it.
        if ((serviceParameter == null) || (serviceParameter.isEmpty())) {
            callback.onFailure(new RuntimeException(displayConstants.runTargetSitesServiceSitesSelectionError()));
            busyIndicator.hide();
            return;
        }
        List<String> activeSitenames = new ArrayList<>();
        // For example "SiteA,SiteB" gives the list [SiteA, SiteB]; each token is added exactly as
        // split.
        String[] tokens = serviceParameter.split(",");
        for (int i = 0; i < tokens.length; i++)
            activeSitenames.add(tokens[i]);
        
        ITitleSitesServiceAsync service = (ITitleSitesServiceAsync) GWT.create(ITitleSitesService.class);
        service.target(titleIds, activeSitenames, new NeptuneAsyncCallback<TargetSitesResponse>() {
            public void onNeptuneFailure(Throwable caught) {
                callback.onFailure(caught);
                busyIndicator.hide();
            }

            @Override
            public void onNeptuneSuccess(TargetSitesResponse response) {
                callback.onSuccess(prepareResult(response));
                busyIndicator.hide();
            }
        });
    }

    /**
     * Builds the message from two optional parts. Targeted ids [5, 7] give the success text
     * followed by "5, 7". Failed ids {9: reason} then add a newline, the failure text and
     * "9[reason]", with any further failures each on its own line. If both collections are empty
     * the message is the empty string.
     */
    private IOperationResult prepareResult(TargetSitesResponse response) {
        StringBuilder sb = new StringBuilder();
        if (response.getTargetTitleIds().size() > 0) {
            sb.append(displayConstants.runTargetSitesServiceSuccess());
            StringBuilder ids = new StringBuilder();
            for (long l : response.getTargetTitleIds()) {
                if (ids.length() > 0) ids.append(", ");
                ids.append(l);
            }
            sb.append(ids.toString());
        }

        if (response.getFailedIds().size() > 0) {
            sb.append(DELIMITER);
            sb.append(displayConstants.runTargetSitesServiceFailure());
            StringBuilder failedIds = new StringBuilder();
            Iterator<Map.Entry<Long, String>> iter = response.getFailedIds().entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Long, String> entry = iter.next();
                if (failedIds.length() > 0) failedIds.append(DELIMITER);
                failedIds.append(entry.getKey() + "[" + entry.getValue() + "]");
            }
            sb.append(failedIds.toString());
        }
        return new TargetSitesResult(sb.toString());
    }

    @Override
    public String getDescription() {
        return displayConstants.runTargetSitesServiceDescription();
    }

    @Override
    public String getName() {
        return displayConstants.runTargetSitesServiceName();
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
        // A new RPC proxy is created on each call through GWT.create. The site name list is passed
        // to the caller unchanged, and a failure is forwarded as is.
        ITitleSitesServiceAsync service = (ITitleSitesServiceAsync) GWT.create(ITitleSitesService.class);
        service.getActiveDistributionSiteNames(new NeptuneAsyncCallback<List<String>>() {
            public void onNeptuneFailure(Throwable caught) {
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(List<String> result) {
                callback.onSuccess(result);
            }
        });
    }

    @Override
    public Map<String, String> getServiceActionParameters() {
        return _serviceActionParameters;
    }

    public void gotoResultPage(IOperationResult result, IView sourceView) {
        sourceView.refresh(result.getMessage());
    }

    @Override
    public boolean needTitlesTobeSelected() {
        return true;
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
