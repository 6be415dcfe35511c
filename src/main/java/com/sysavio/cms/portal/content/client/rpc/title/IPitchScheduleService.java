/*
 * Declares the synchronous side of a GWT RPC service for pitch scheduling. It sends a work order
 * create message for a set of titles and file details, lists tracking sites, and reports whether a
 * media partner has tracking sites. IPitchScheduleServiceAsync mirrors it for client calls.
 */
package com.sysavio.cms.portal.content.client.rpc.title;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.rpc.WorkOrderCreateResponse;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * The servlet is reached at this path relative to the GWT module base URL.
 */
@RemoteServiceRelativePath("service/content/pitchScheduleProvider")
public interface IPitchScheduleService extends RemoteService
{


    /**
     * Any server-side failure reaches the client as a NeptuneException.
     */
    public WorkOrderCreateResponse sendWorkOrderCreateMessage(List<Long> titleIds, String fileId, String workOrderName,
            String workOrderDesc, String workOrderNotes)
            throws NeptuneException;

    public List<String> getTrackingSites() throws NeptuneException;

    /**
     * Whether a media partner has tracking sites, which the pitch actions need.
     */
    public Boolean hasMPWithTrackingSites() throws NeptuneException;
}
