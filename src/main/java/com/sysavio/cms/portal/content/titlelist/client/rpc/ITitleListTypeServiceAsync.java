/*
 * Callback twin of ITitleListTypeService for client code; each result comes back through its
 * AsyncCallback instead of as a return value.
 */
package com.sysavio.cms.portal.content.titlelist.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.RemoteService;
import com.sysavio.cms.portal.content.titlelist.client.model.UiAssetListType;

import java.util.List;

public interface ITitleListTypeServiceAsync extends RemoteService {
    void getTypesWithoutMetadata(AsyncCallback<List<UiAssetListType>> callback);

    void getTypeByName(String typeName, AsyncCallback<UiAssetListType> callback);
}
