/*
 * Synchronous GWT RPC interface for video player work: reading player settings, creating a still
 * image from a video file at a timecode, listing a file's still images, and a boolean flag. A
 * NeptuneException thrown on the server reaches the client's onFailure.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.title.model.UIStillImage;
import com.sysavio.cms.portal.content.client.title.model.UIVideoPlayer;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath("service/content/title/IVideoPlayerService")
public interface IVideoPlayerService extends RemoteService {

    UIVideoPlayer getSettings() throws NeptuneException;

    void createImageFromVideoFile(Long titleId, Long fileId, String destination, String timecode, String timeSpanFormat)
            throws NeptuneException;

    List<UIStillImage> getStillImageURIs(Long titleId, Long fileId) throws NeptuneException;

    /**
     * Unlike the other three methods, this one declares no NeptuneException.
     */
    boolean enableAvi();

}
