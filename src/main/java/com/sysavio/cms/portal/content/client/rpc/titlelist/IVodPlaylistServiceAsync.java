/*
 * Asynchronous GWT counterpart of IVodPlaylistService: the same lookup, with the map delivered
 * through the callback.
 */
package com.sysavio.cms.portal.content.client.rpc.titlelist;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Map;

public interface IVodPlaylistServiceAsync
{
    public void getTitlelistsOfType(String listType, String filter, AsyncCallback<Map<Long, String>> callback);
}
