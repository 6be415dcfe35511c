package com.sysavio.cms.portal.content.client.rpc.title;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.rpc.WorkOrderCreateResponse;

import java.util.List;

/**
 * GWT async pair of ITitleTemplateService. Each method must match its synchronous signature, with
 * the return value moved into the callback.
 */
public interface ITitleTemplateServiceAsync {

    /**
     * Return a list of template names available for use with work order creates.
     * @param callback
     */
    void getTemplates(AsyncCallback<?> callback);

    /**
     * Send the createWorkOrder messages for this list of Title IDs.
     * @param titleIds
     * @param template
     * @param callback
     */
    void sendWorkOrderCreateMessage(List<Long> titleIds, String template,
            AsyncCallback<WorkOrderCreateResponse> callback);
}
