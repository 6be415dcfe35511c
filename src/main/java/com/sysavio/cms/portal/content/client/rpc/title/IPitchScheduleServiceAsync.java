/*
 * The client-side counterpart of IPitchScheduleService. Each method takes the same arguments plus
 * an AsyncCallback typed to the server method's return type, and GWT requires the names and
 * parameters to match.
 */
package com.sysavio.cms.portal.content.client.rpc.title;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.rpc.WorkOrderCreateResponse;

import java.util.List;

public interface IPitchScheduleServiceAsync
{

    public void sendWorkOrderCreateMessage(List<Long> titleIds, String fileId, String workOrderName,
            String workOrderDesc, String workOrderNotes, AsyncCallback<WorkOrderCreateResponse> callback);

    public void getTrackingSites(AsyncCallback<List<String>> callback);

    /**
     * The Boolean result arrives only through the callback.
     */
    public void hasMPWithTrackingSites(AsyncCallback<Boolean> callback);
}
