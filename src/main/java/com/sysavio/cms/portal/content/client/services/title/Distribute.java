/*
 * Works as a title-service action on selected search results. execute shows a busy indicator, asks
 * the title sites service to distribute the given title ids immediately, and turns the response
 * into one message listing successes and failures. That message goes to the caller's callback, and
 * gotoResultPage later refreshes the source view with it. The action takes no parameters and
 * returns false from getConfirmation.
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
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Action on selected search results: distributes the selected site titles to their distribution
 * sites at once, without waiting for their distribution schedule.
 */
public class Distribute implements ITitleService
{
    /**
     * Filled once in the static block, and the same instance is returned by every call to
     * getServiceActionParameters, so all instances share it.
     */
    private static final Map<String, String> SERVICE_ACTION_PARAMETERS = new HashMap<String, String>();

    static
    {
        SERVICE_ACTION_PARAMETERS.put("TITLE_TYPE", "SITE");
        SERVICE_ACTION_PARAMETERS.put("UPDATE_TYPE", "MULTIPLE");
    }

    private static final String NEWLINE_CHAR = "\n";
    /**
     * Both the constants and the RPC proxy are created once per class and shared by all instances.
     */
    private static final ContentConstants displayConstants = (ContentConstants) GWT.create(ContentConstants.class);
    private static final ITitleSitesServiceAsync titleSitesService = GWT.create(ITitleSitesService.class);
    /**
     * One indicator belongs to each action instance and is reused across executes.
     */
    private BusyIndicator busyIndicator;

    public Distribute()
    {
        this.busyIndicator = new BusyIndicator();
    }

    @Override
    public void execute(List<Long> titleIds, String serviceParameter, IActionInput actionInputs, final AsyncCallback<IOperationResult> callback)
    {
        // The indicator is shown before the asynchronous call. Each callback path hides it only
        // after passing the outcome on to the caller.
        busyIndicator.center();
        // Only the title ids are sent to the service.
        titleSitesService.distributeImmediately(titleIds, new NeptuneAsyncCallback<TargetSitesResponse>()
        {
            public void onNeptuneFailure(Throwable caught)
            {
                callback.onFailure(caught);
                busyIndicator.hide();
            }

            @Override
            public void onNeptuneSuccess(TargetSitesResponse result)
            {
                // The response is turned into a message result before it is handed on.
                callback.onSuccess(prepareResult(result));
                busyIndicator.hide();
            }
        });
    }

    /**
     * The success text with the distributed title ids, then on a new line the failure text with one
     * "id[reason]" per failed title.
     */
    private IOperationResult prepareResult(TargetSitesResponse result)
    {
        // For example, targets [5, 7] and failures {9: "no site"} give the success text plus "5,
        // 7", then a newline, then the failure text plus "9[no site]". With failures but no
        // targets, the message begins with the newline.
        StringBuilder sb = new StringBuilder();
        // getTargetTitleIds and getFailedIds must not return null, because size() is called on
        // both.
        if (result.getTargetTitleIds().size() > 0)
        {
            sb.append(displayConstants.runDistributeSitesServiceSuccess());
            StringBuilder ids = new StringBuilder();
            for (Long id : result.getTargetTitleIds())
            {
                // Separators go only between ids, giving "5, 7" rather than a leading comma.
                if (ids.length() > 0)
                {
                    ids.append(", ");
                }
                ids.append(id);
            }
            sb.append(ids);
        }
        if (result.getFailedIds().size() > 0)
        {
            sb.append(NEWLINE_CHAR);
            sb.append(displayConstants.runDistributeSitesServiceFailure());
            StringBuilder failed = new StringBuilder();
            // Failures are listed in the map's iteration order, one per line.
            for (Map.Entry<Long, String> entry : result.getFailedIds().entrySet())
            {
                if (failed.length() > 0)
                {
                    failed.append(NEWLINE_CHAR);
                }
                failed.append(entry.getKey() + "[" + entry.getValue() + "]");
            }
            sb.append(failed);
        }
        // Declared final so the anonymous result below can capture it, as Java before version 8
        // requires.
        final String message = sb.toString();
        return new IOperationResult()
        {
            @Override
            public String getMessage()
            {
                return message;
            }
        };
    }

    @Override
    public String getDescription()
    {
        return displayConstants.runDistributeSitesServiceDescription();
    }

    @Override
    public String getName()
    {
        return displayConstants.runDistributeSitesServiceName();
    }

    public void gotoResultPage(IOperationResult result, IView sourceView)
    {
        // The source view is refreshed with the message that prepareResult built.
        sourceView.refresh(result.getMessage());
    }

    /**
     * The action takes no parameter.
     */
    @Override
    public void getServiceParameters(IActionInput actionInput, NeptuneAsyncCallback<List<String>> callback)
    {
        // Completes at once, synchronously, with an empty list.
        callback.onSuccess(new ArrayList<String>());
    }

    @Override
    public boolean getConfirmation()
    {
        return false;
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

    @Override
    public boolean needTitlesTobeSelected()
    {
        return true;
    }
}
