package com.sysavio.cms.portal.ui.title.client.model.uiservice;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

import java.util.List;
import java.util.Map;

/**
 * An action that can be run on titles. It extends IsSerializable, so any implementation's state
 * must stay GWT-serializable.
 */
public interface ITitleActionService extends Service, IsSerializable {
    /**
     * Returns nothing directly; the outcome arrives later through callback, so callers must not
     * assume the action has finished when this returns.
     */
    void execute(List<Long> titleIds, String type, IActionInput actionInput, AsyncCallback<IOperationResult> callback);


    void gotoResultPage(IOperationResult jobResult, IView outerView);

    /**
     * Delivers its list asynchronously. getServiceActionParameters, by contrast, returns its map
     * synchronously.
     */
    void getServiceParameters(IActionInput actionInput, NeptuneAsyncCallback<List<String>> neptuneAsyncCallback);

    Map<String, String> getServiceActionParameters();

    /**
     * Obtains a human-friendly name of this service that can be used to display to the user.
     *
     * @return Service's human-friendly name.
     */
    String getName();

    /**
     * Obtains a short description of this service so the user can have an idea of what it does before they select
     * this service from a list of many services.
     *
     * @return Service's description.
     */
    String getDescription();

    /**
     *  Checks this service needs confirmation when executing.
     *
     * @return <code>true</code> if this services needs confirmation, <code>false</code> otherwise.
     */
    boolean getConfirmation();

    /**
     * Checks if the service is relevant to the selected titles.
     *
     * @param viewInput Input that can help the caller determine whether this service is applicable. For example,
     *                  the view can help determine which title is selected.
     * @return <code>true</code>if this service is applicable, <code>false</code> otherwise.
     */
    boolean isSelected(ViewInput viewInput);

    boolean needTitlesTobeSelected();

}
