/*
 * Callback form of IVideoPlayerService for GWT: each method keeps the synchronous parameters, adds
 * an AsyncCallback last and returns void. The return type becomes the callback's type parameter,
 * boxed where needed (boolean to Boolean, void to Void).
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.title.model.UIStillImage;
import com.sysavio.cms.portal.content.client.title.model.UIVideoPlayer;

import java.util.List;

public interface IVideoPlayerServiceAsync {

    void getSettings(AsyncCallback<UIVideoPlayer> asyncCallback);

    void createImageFromVideoFile(Long titleId, Long fileId,
            String destination, String timecode, String timeSpanFormat,
            AsyncCallback<Void> asyncCallback);

    void getStillImageURIs(Long titleId, Long fileId,
            AsyncCallback<List<UIStillImage>> asyncCallback);

    void enableAvi(AsyncCallback<Boolean> asyncCallback);
}
