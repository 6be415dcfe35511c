/*
 * Subclasses fix a queue name and position through the constructor and supply getName, while this
 * class does the rest. getServiceParameters fetches the tracking-site names, and the chosen name
 * later comes back to execute as serviceParameter. execute checks the site, centers a per-instance
 * busy indicator, and sends one work-order request through the shared async proxy. The answer is
 * wrapped in a WorkOrderResultMessage, and gotoResultPage hands that text to the view's refresh.
 */
package com.sysavio.cms.portal.content.client.services.title;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.content.client.rpc.WorkOrderCreateResponse;
import com.sysavio.cms.portal.content.client.rpc.title.IPitchScheduleService;
import com.sysavio.cms.portal.content.client.rpc.title.IPitchScheduleServiceAsync;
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
 * Action on selected search results: pitches each title to a tracking site (chosen by the user)
 * at the top or bottom of its satellite or terrestrial queue, through a pitch work order.
 */
abstract class PitchScheduleService implements ITitleService
{
    /**
     * One static map serves every pitch action, and getServiceActionParameters returns it
     * directly, so a change made through the returned map is seen by all instances.
     */
    private static final Map<String, String> SERVICE_ACTION_PARAMETERS = new HashMap<String, String>();

    static
    {
        SERVICE_ACTION_PARAMETERS.put("TITLE_TYPE", "MASTER");
        SERVICE_ACTION_PARAMETERS.put("UPDATE_TYPE", "MULTIPLE");
    }

    /**
     * These strings go to the server unchanged as the queue name and queue position of each
     * request.
     */
    static final String SATELLITE_QUEUE = "Satellite";
    static final String TERRESTRIAL_QUEUE = "Terrestrial";
    static final String TOP = "Top";
    static final String BOTTOM = "Bottom";

    /**
     * Protected so that subclasses can read their localized names in getName.
     */
    protected static final ContentConstants displayConstants = (ContentConstants) GWT.create(ContentConstants.class);
    /**
     * One proxy is shared by all pitch actions.
     */
    private static final IPitchScheduleServiceAsync pitchService = GWT.create(IPitchScheduleService.class);

    private final String queueName;
    private final String queuePosition;
    /**
     * Each action has its own indicator, so hiding one does not affect another.
     */
    private BusyIndicator busyIndicator;

    PitchScheduleService(String queueName, String queuePosition)
    {
        this.queueName = queueName;
        this.queuePosition = queuePosition;
        this.busyIndicator = new BusyIndicator();
    }

    /**
     * The service parameter is the name of the tracking site.
     */
    @Override
    public void execute(List<Long> titleIds, String serviceParameter, IActionInput actionInputs, final AsyncCallback<IOperationResult> callback)
    {
        // Only the site is checked here. The title id list is sent as given.
        if (serviceParameter == null || serviceParameter.isEmpty())
        {
            // Returning before center() means there is no indicator to hide on this path.
            callback.onFailure(new RuntimeException(displayConstants.pitchServiceSiteSelectionError()));
            return;
        }
        busyIndicator.center();
        // getName() gives the subclass's display name, so the request carries site, queue,
        // position and action name together.
        pitchService.sendWorkOrderCreateMessage(titleIds, serviceParameter, queueName, queuePosition, getName(),
                new NeptuneAsyncCallback<WorkOrderCreateResponse>()
                {
                    public void onNeptuneFailure(Throwable caught)
                    {
                        // The caller is notified first, and the indicator is hidden afterwards.
                        callback.onFailure(caught);
                        busyIndicator.hide();
                    }

                    @Override
                    public void onNeptuneSuccess(WorkOrderCreateResponse result)
                    {
                        // The texts used around the id lists are the run-template success and
                        // failure constants.
                        callback.onSuccess(new WorkOrderResultMessage(result, displayConstants.runTemplateServiceSuccess(),
                                displayConstants.runTemplateServiceFailure()));
                        busyIndicator.hide();
                    }
                });
    }

    @Override
    public String getDescription()
    {
        return displayConstants.pitchServiceDescription();
    }

    public void gotoResultPage(IOperationResult result, IView sourceView)
    {
        // The work-order message becomes the info message shown on the refreshed view.
        sourceView.refresh(result.getMessage());
    }

    /**
     * The names of the tracking sites the titles may be pitched to.
     */
    @Override
    public void getServiceParameters(IActionInput actionInput, final NeptuneAsyncCallback<List<String>> callback)
    {
        // No busy indicator is shown for this lookup. The site list, or any failure, is passed to
        // the caller unchanged.
        pitchService.getTrackingSites(new NeptuneAsyncCallback<List<String>>()
        {
            public void onNeptuneFailure(Throwable caught)
            {
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(List<String> sites)
            {
                callback.onSuccess(sites);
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
