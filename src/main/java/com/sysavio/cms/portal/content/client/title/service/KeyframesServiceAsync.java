/*
 * Callback twin of KeyframesService for GWT clients; each method mirrors its synchronous signature
 * with an AsyncCallback appended and returns void. Results, including the String from
 * downloadImageFromAviStorage, arrive only in that callback.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.title.model.UIKeyFrames;

public interface KeyframesServiceAsync {

    void hasKeyframesImageURIs(Long titleId, Long fileId, AsyncCallback<Boolean> asyncCallback);

    void getPagedKeyframesImageURIs(Long titleId, Long fileId, int pageNumber, int pageSize,
            int maxKeyframes, AsyncCallback<UIKeyFrames> asyncCallback);

    void downloadImageFromAviStorage(String geoId, String imageFolder, String baseImageName,
            AsyncCallback<String> asyncCallback);
}
