package com.sysavio.cms.portal.content.client.rpc.title;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * Interface for the RPC Service to delete Titles.
 */
@RemoteServiceRelativePath (value="service/content/titleService/ITitleDeleteService")
public interface ITitleDeleteService extends RemoteService {
    /**
     * Delete a list of Titles. If <code>force</code> is true, then Title List associations 
     * will be deleted along with the Titles. If <code>force</code> is false, then it is
     * an error to delete a Title that is part of a Title List.
     * @param titleIds
     * @param force
     * @throws NeptuneException
     */
    public void delete (List<Long> titleIds, boolean force) throws NeptuneException;
}
