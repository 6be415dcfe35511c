/*
 * Declares the GWT RPC calls at service/titlelist/ImageEditorService, one to read the editor
 * settings and one to send a SaveImageRequest that returns nothing; both may throw
 * NeptuneException.
 */
package com.sysavio.cms.portal.content.titlelist.client.rpc;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.title.model.UIImageEditor;
import com.sysavio.cms.portal.content.titlelist.client.model.SaveImageRequest;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

@RemoteServiceRelativePath("service/titlelist/ImageEditorService")
public interface ImageEditorService extends RemoteService {
    public UIImageEditor getSettings() throws NeptuneException;
    public void putImageInSession(SaveImageRequest request) throws NeptuneException;
}
