/*
 * Callback form of ImageEditorService; putImageInSession reports only completion or failure, so
 * its callback carries Void.
 */
package com.sysavio.cms.portal.content.titlelist.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.title.model.UIImageEditor;
import com.sysavio.cms.portal.content.titlelist.client.model.SaveImageRequest;

public interface ImageEditorServiceAsync {
    public void getSettings(AsyncCallback<UIImageEditor> callback);
    public void putImageInSession(SaveImageRequest request, AsyncCallback<Void> callback);
}
