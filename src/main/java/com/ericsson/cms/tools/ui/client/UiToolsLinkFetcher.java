package com.ericsson.cms.tools.ui.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * Fetches a list of links used to send the user to external applications
 */
@RemoteServiceRelativePath("service/tools/uiToolsLinkFetcher")
public interface UiToolsLinkFetcher extends RemoteService
{

    /**
     * 
     * @return the list of all current links
     * @throws NeptuneException 
     */
    List<Link> getLinks() throws NeptuneException;

}
