/*
 * Declares the GWT RPC calls served at service/content/titlelistTypeService for reading asset list
 * types, either all of them without metadata or a single one looked up by name; both may throw
 * NeptuneException.
 */
package com.sysavio.cms.portal.content.titlelist.client.rpc;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.titlelist.client.model.UiAssetListType;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath("service/content/titlelistTypeService")
public interface ITitleListTypeService extends RemoteService {
    List<UiAssetListType> getTypesWithoutMetadata() throws NeptuneException;

    UiAssetListType getTypeByName(String typeName) throws NeptuneException;
}
