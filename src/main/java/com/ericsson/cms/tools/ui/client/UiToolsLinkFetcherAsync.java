package com.ericsson.cms.tools.ui.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

/**
 * Asynchronous counterpart of {@link UiToolsLinkFetcher}.
 */
public interface UiToolsLinkFetcherAsync
{

    /**
     * Gets the list of all current links.
     * 
     * @param callback
     */
    void getLinks(AsyncCallback<List<Link>> callback);
}
