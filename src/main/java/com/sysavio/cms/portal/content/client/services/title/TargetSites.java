/*
 * Title action that targets the selected master titles at distribution sites through an
 * asynchronous RPC service and reports which titles succeeded and which failed.
 * getServiceParameters fetches the names of the active distribution sites, and execute takes a
 * comma-separated list of such names as serviceParameter, splits it and sends it with the title
 * ids. prepareResult turns the server's response into one message string, which gotoResultPage
 * shows by refreshing the source view. Unlike the normalization and bulk edit actions it asks for
 * confirmation, and it creates a fresh RPC proxy for each call rather than holding one in a field.
 */
package com.sysavio.cms.portal.content.client.services.title;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.content.client.title.service.ITitleSitesService;
import com.sysavio.cms.portal.content.client.title.service.ITitleSitesServiceAsync;
import com.sysavio.cms.portal.content.client.title.service.TargetSitesResponse;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IOperationResult;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IView;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ViewInput;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The model for the target sites service
 */
public class TargetSites implements ITitleService
{
    private static final Map<String, String> SERVICE_ACTION_PARAMETERS = new HashMap<String, String>();

    static
    {
        SERVICE_ACTION_PARAMETERS.put("TITLE_TYPE", "MASTER");
        SERVICE_ACTION_PARAMETERS.put("UPDATE_TYPE", "MULTIPLE");
    }

    /**
     * Separates the failure section from the success section, and each failed entry from the next,
     * in the message built by prepareResult.
     */
    private String NEWLINE_CHAR = "\n";

    /**
     * A reference to the content constants
     */
    private ContentConstants displayConstants;

    public TargetSites()
    {
        this.displayConstants = (ContentConstants) GWT.create(ContentConstants.class);
    }

    @Override
    public void execute(List<Long> titleIds, String serviceParameter, IActionInput input, final AsyncCallback<IOperationResult> callback)
    {
        // A null or empty parameter means no site was chosen, so the callback fails at once with a
        // localized error and no RPC is made.
        if (serviceParameter != null && !serviceParameter.isEmpty())
        {
            List<String> activeSitenames = new ArrayList<String>();
            // Names are kept as split, without trimming: "siteA, siteB" gives "siteA" and "
            // siteB"; String.split drops trailing empty tokens, so "siteA," gives only "siteA".
            String[] tokens = serviceParameter.split(",");
            for (int i = 0; i < tokens.length; i++)
            {
                activeSitenames.add(tokens[i]);
            }
            ITitleSitesServiceAsync service = GWT.create(ITitleSitesService.class);
            service.target(titleIds, activeSitenames, new NeptuneAsyncCallback<TargetSitesResponse>()
            {
                public void onNeptuneFailure(Throwable caught)
                {
                    callback.onFailure(caught);
                }

                @Override
                public void onNeptuneSuccess(TargetSitesResponse result)
                {
                    // Successes and per-title failures both arrive in one successful response;
                    // only a failed RPC itself reaches onFailure.
                    callback.onSuccess(prepareResult(result));
                }
            });
        }
        else
        {
            callback.onFailure(new RuntimeException(displayConstants.runTargetSitesServiceSitesSelectionError()));
        }
    }

    /**
     * Builds the message from two optional parts; with no targeted and no failed ids the message
     * is an empty string.
     */
    private IOperationResult prepareResult(TargetSitesResponse result)
    {
        StringBuilder sb = new StringBuilder();
        // Success part: the localized success text followed by the targeted ids joined with ", ",
        // e.g. ids 3 and 5 give the text then "3, 5".
        if (result.getTargetTitleIds().size() > 0)
        {
            sb.append(displayConstants.runTargetSitesServiceSuccess());
            StringBuilder ids = new StringBuilder();
            for(long id : result.getTargetTitleIds())
            {
                // The separator goes before every id except the first, so there is no trailing
                // comma.
                if (ids.length() > 0)
                {
                    ids.append(", ");
                }
                ids.append(id);
            }
            sb.append(ids.toString());
        }

        // Failure part: a newline, the localized failure text, then one "id[reason]" entry per
        // line, e.g. an entry 9 with reason timeout gives "9[timeout]"; the newline is added even
        // when there is no success part, so the message then starts with it.
        if (result.getFailedIds().size() > 0)
        {
            sb.append(NEWLINE_CHAR);
            sb.append(displayConstants.runTargetSitesServiceFailure());
            StringBuilder failedIds = new StringBuilder();
            // Failed entries appear in the iteration order of the map the response returns.
            Iterator<Map.Entry<Long, String>> iter = result.getFailedIds().entrySet().iterator();
            while(iter.hasNext())
            {
                Map.Entry<Long, String> entry = iter.next();
                if (failedIds.length() > 0)
                {
                    failedIds.append(NEWLINE_CHAR);
                }
                failedIds.append(entry.getKey() + "[" + entry.getValue() + "]");
            }
            sb.append(failedIds.toString());
        }
        return new TargetSitesResult(sb.toString());
    }

    @Override
    public String getDescription()
    {
        return displayConstants.runTargetSitesServiceDescription();
    }

    @Override
    public String getName()
    {
        return displayConstants.runTargetSitesServiceName();
    }

    @Override
    public void getServiceParameters(IActionInput actionInput, final NeptuneAsyncCallback<List<String>> callback)
    {
        // A new proxy is created here and again in execute; none is kept between calls.
        ITitleSitesServiceAsync service = GWT.create(ITitleSitesService.class);
        service.getActiveDistributionSiteNames(new NeptuneAsyncCallback<List<String>>()
        {
            public void onNeptuneFailure(Throwable caught)
            {
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(List<String> result)
            {
                // The site names are passed through unchanged as the selectable parameters.
                callback.onSuccess(result);
            }
        });
    }

    public void gotoResultPage(IOperationResult result, IView sourceView)
    {
        // Shows the combined success and failure message built by prepareResult in the view that
        // launched the action.
        sourceView.refresh(result.getMessage());
    }

    /**
     * Holds only the message text that gotoResultPage shows; the ids are not kept apart from it.
     */
    private class TargetSitesResult implements IOperationResult
    {
        String message;

        public TargetSitesResult(String message)
        {
            this.message = message;
        }

        @Override
        public String getMessage()
        {
            return this.message;
        }
    }

    @Override
    public boolean getConfirmation()
    {
        // True here, so a confirmation is requested before running, while the other two title
        // actions return false.
        return true;
    }

    @Override
    public boolean isSelected(ViewInput input)
    {
        return false;
    }

    /**
     * The kinds of titles (TITLE_TYPE) and of selection (UPDATE_TYPE) this action applies to.
     */
    @Override
    public Map<String, String> getServiceActionParameters()
    {
        return SERVICE_ACTION_PARAMETERS;
    }

    /**
     * Titles must be selected; execute passes titleIds to the server without checking for an empty
     * list itself.
     */
    @Override
    public boolean needTitlesTobeSelected()
    {
        return true;
    }
}
