package com.sysavio.cms.portal.ui.title.client.model.uiservice;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

import java.util.List;

/**
 * Common interface for UIServices which processed actions over existing records by id set in incoming input {@link TitleActionInput}.
 *
 */
public interface ITitleActionService extends Service, IsSerializable {

    /**
     * Executes title action operation via async callback for a list of Title Ids provided in the input.
     *
     * @param titleId
     *            title asset ids to execute action
     * @param spec
     *            specName to execute action
     * @param input
     *            client input value defined by ITitleService interface and used for action
     * @param callback
     *            async callback for executed method.
     */
    void execute(List<Long> titleId, String spec, IActionInput input, AsyncCallback<IOperationResult> callback);

    /**
     * Callback from operation process.
     *
     * @param result
     *            returned from server result
     * @param view
     *            here created kind of action view
     */
    void gotoResultPage(IOperationResult result, IView view);

    /**
     * Service parameters needs for describe UIService
     *
     * @param callback
     *            receives a list of strings representing parameters name
     */
    void getServiceParameters(NeptuneAsyncCallback<List<String>> callback);

    /**
     * @return service name
     */
    String getName();

    /**
     * @return service description
     */
    String getDescription();

    /**
     * Show or not confirm question
     *
     * @return return flat set UI service can use confirmation
     */
    boolean getConfirmation();

    /**
     * Selected check.
     *
     * @param record
     *            the record
     * @return true, if is selected
     */
    boolean isSelected(final ViewInput record);

}
