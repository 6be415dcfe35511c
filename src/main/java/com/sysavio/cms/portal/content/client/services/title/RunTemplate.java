/*
 * getServiceParameters fetches the template names, and the chosen name comes back to execute as
 * serviceParameter. execute checks the selection and the template, centers the busy indicator, and
 * asks the template service to create the work orders. The response becomes a
 * WorkOrderResultMessage, and gotoResultPage shows its text by refreshing the source view.
 */
package com.sysavio.cms.portal.content.client.services.title;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.content.client.rpc.WorkOrderCreateResponse;
import com.sysavio.cms.portal.content.client.rpc.title.ITitleTemplateService;
import com.sysavio.cms.portal.content.client.rpc.title.ITitleTemplateServiceAsync;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IOperationResult;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IView;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ViewInput;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Action on selected search results: queues one work order per title, built from the workflow
 * template that the user chose among the content-processing templates.
 */
public class RunTemplate implements ITitleService
{
    /**
     * One static map serves every instance, and getServiceActionParameters returns it directly, so
     * a change made through the returned map is seen everywhere.
     */
    private static final Map<String, String> SERVICE_ACTION_PARAMETERS = new HashMap<String, String>();

    static
    {
        SERVICE_ACTION_PARAMETERS.put("TITLE_TYPE", "MASTER");
        SERVICE_ACTION_PARAMETERS.put("UPDATE_TYPE", "MULTIPLE");
    }

    private static final ContentConstants displayConstants = (ContentConstants) GWT.create(ContentConstants.class);
    /**
     * One async proxy is shared by all instances.
     */
    private static final ITitleTemplateServiceAsync templateService = GWT.create(ITitleTemplateService.class);
    /**
     * Created by the constructor and centered only after both input checks pass.
     */
    private BusyIndicator busyIndicator;

    public RunTemplate()
    {
        this.busyIndicator = new BusyIndicator();
    }

    @Override
    public void execute(List<Long> titleIds, String serviceParameter, IActionInput actionInputs, final AsyncCallback<IOperationResult> callback)
    {
        // Titles are checked before the template, so when both are missing only the
        // title-selection error is reported.
        if (titleIds == null || titleIds.isEmpty())
        {
            // Returning before center() means no indicator is left on screen.
            callback.onFailure(new RuntimeException(displayConstants.runTemplateServiceTitleSelectionError()));
            return;
        }
        // The service parameter is the template name.
        if (serviceParameter == null || serviceParameter.isEmpty())
        {
            callback.onFailure(new RuntimeException(displayConstants.runTemplateServiceTemplateSelectionError()));
            return;
        }
        busyIndicator.center();
        // One call carries every selected id. The response lists the queued work orders and the
        // ids that failed, with reasons.
        templateService.sendWorkOrderCreateMessage(titleIds, serviceParameter, new NeptuneAsyncCallback<WorkOrderCreateResponse>()
        {
            public void onNeptuneFailure(Throwable caught)
            {
                // The caller is notified first, and the indicator is hidden after that.
                callback.onFailure(caught);
                busyIndicator.hide();
            }

            @Override
            public void onNeptuneSuccess(WorkOrderCreateResponse result)
            {
                // The response is turned into display text at once, so the result holds only that
                // string.
                callback.onSuccess(new WorkOrderResultMessage(result, displayConstants.runTemplateServiceSuccess(),
                        displayConstants.runTemplateServiceFailure()));
                busyIndicator.hide();
            }
        });
    }

    @Override
    public String getDescription()
    {
        return displayConstants.runTemplateServiceDescription();
    }

    @Override
    public String getName()
    {
        return displayConstants.runTemplateServiceName();
    }

    public void gotoResultPage(IOperationResult result, IView sourceView)
    {
        // The work-order message becomes the info message of the refreshed view.
        sourceView.refresh(result.getMessage());
    }

    /**
     * The names of the templates the user may choose from.
     */
    @Override
    public void getServiceParameters(IActionInput actionInput, final NeptuneAsyncCallback<List<String>> callback)
    {
        // No busy indicator is shown here. The template names, or any failure, are passed to the
        // caller unchanged.
        templateService.getTemplates(new NeptuneAsyncCallback<List<String>>()
        {
            public void onNeptuneFailure(Throwable caught)
            {
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(List<String> templates)
            {
                callback.onSuccess(templates);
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
        // true makes the action require a selection of titles.
        return true;
    }
}
