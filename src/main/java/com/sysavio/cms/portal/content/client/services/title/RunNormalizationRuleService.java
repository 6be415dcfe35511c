/*
 * Title action that runs one chosen normalization rule set over the selected master titles through
 * an asynchronous RPC service. getServiceParameters loads the available rule sets and turns each
 * into a display string that joins its name and id, while execute expects just the id of one of
 * them as serviceParameter. execute sends the rule execution request and shows a busy indicator
 * while it is pending. On success it hands back a result carrying a localized success message,
 * which gotoResultPage shows by refreshing the source view. The constants and the RPC proxy are
 * static, so all instances share them.
 */
package com.sysavio.cms.portal.content.client.services.title;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.content.client.model.UiRuleSet;
import com.sysavio.cms.portal.content.client.rpc.title.ITitleNormalizationRuleService;
import com.sysavio.cms.portal.content.client.rpc.title.ITitleNormalizationRuleServiceAsync;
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

public class RunNormalizationRuleService implements ITitleService
{
    private static final Map<String, String> SERVICE_ACTION_PARAMETERS = new HashMap<String, String>();

    static
    {
        SERVICE_ACTION_PARAMETERS.put("TITLE_TYPE", "MASTER");
        SERVICE_ACTION_PARAMETERS.put("UPDATE_TYPE", "MULTIPLE");
    }

    /**
     * Joins a rule set's name and id in the strings built by getServiceParameters, e.g. name Trim
     * with id 7 gives TrimParamSeparator7; it is public, so code outside this class can split the
     * pair with it.
     */
    public static final String SERVICE_PARAM_SEPARATOR = "ParamSeparator";

    private static final ContentConstants displayConstants = (ContentConstants) GWT.create(ContentConstants.class);

    private static final ITitleNormalizationRuleServiceAsync normalizationRuleService = GWT.create(ITitleNormalizationRuleService.class);

    private BusyIndicator busyIndicator;

    public RunNormalizationRuleService()
    {
        this.busyIndicator = new BusyIndicator();
    }

    @Override
    public void execute(List<Long> titleIds, String serviceParameter, IActionInput actionInputs, final AsyncCallback<IOperationResult> callback)
    {
        // A null or empty parameter means no rule was chosen, so the callback fails at once with a
        // localized error, and no RPC is made and no indicator shown.
        if (serviceParameter != null && !serviceParameter.isEmpty())
        {
            busyIndicator.center();
            // serviceParameter must be just the numeric rule id, e.g. 7, since it is parsed with
            // Integer.valueOf; the titleIds list is sent on as given.
            normalizationRuleService.sendRuleExecutionMessage(titleIds, Integer.valueOf(serviceParameter), new NeptuneAsyncCallback<Void>()
            {
                public void onNeptuneFailure(Throwable caught)
                {
                    // In both branches the caller's callback runs before the busy indicator is
                    // hidden.
                    callback.onFailure(caught);
                    busyIndicator.hide();
                }

                @Override
                public void onNeptuneSuccess(Void result)
                {
                    // The server returns nothing, so the result only carries the localized success
                    // text that gotoResultPage later passes to the view.
                    callback.onSuccess(new RunNormalizationRuleResult(displayConstants.runNormalizationRuleServiceSuccess()));
                    busyIndicator.hide();
                }
            });
        }
        else
        {
            callback.onFailure(new RuntimeException(displayConstants.runNormalizationRuleServiceRuleSelectionError()));
        }

    }

    @Override
    public String getDescription()
    {
        return displayConstants.runNormalizationRuleServiceDescription();
    }

    @Override
    public String getName()
    {
        return displayConstants.runNormalizationRuleServiceName();
    }

    public void gotoResultPage(IOperationResult result, IView sourceView)
    {
        // Shows the message from execute's result in the view that launched the action.
        sourceView.refresh(result.getMessage());
    }

    @Override
    public void getServiceParameters(IActionInput actionInput, final NeptuneAsyncCallback<List<String>> callback)
    {
        // The rule sets are fetched again on every call; nothing is cached here.
        normalizationRuleService.getNormalizationRules(new NeptuneAsyncCallback<List<UiRuleSet>>()
        {
            public void onNeptuneFailure(Throwable ntSvcException)
            {
                callback.onFailure(ntSvcException);
            }

            @Override
            public void onNeptuneSuccess(List<UiRuleSet> ruleSets)
            {
                // One string per rule set, in the order the server returns them; an empty rule set
                // list yields an empty parameter list.
                List<String> serviceParameters = new ArrayList<String>(ruleSets.size());
                for (UiRuleSet uiRuleSet : ruleSets)
                {
                    //Combine service parameter display name/text and its value, using a separator so it can be easily retrieved for use
                    serviceParameters.add(uiRuleSet.getName() + SERVICE_PARAM_SEPARATOR + uiRuleSet.getId());
                }
                callback.onSuccess(serviceParameters);
            }
        });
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
     * Holds only the message text that gotoResultPage shows; it carries no other outcome data.
     */
    private class RunNormalizationRuleResult implements IOperationResult
    {
        String message;

        public RunNormalizationRuleResult(String message)
        {
            this.message = message;
        }

        @Override
        public String getMessage()
        {
            return this.message;
        }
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
