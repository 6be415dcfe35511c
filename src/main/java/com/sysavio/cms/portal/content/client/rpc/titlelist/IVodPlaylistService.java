/*
 * Synchronous GWT RPC contract, bound to the relative path service/content/vodPlaylistService,
 * that returns the title lists of a given type and filter as a map from Long ids to strings.
 */
package com.sysavio.cms.portal.content.client.rpc.titlelist;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.Map;

@RemoteServiceRelativePath("service/content/vodPlaylistService")
public interface IVodPlaylistService extends RemoteService {
    public Map<Long, String> getTitlelistsOfType(String listType, String filter) throws NeptuneException;
}
