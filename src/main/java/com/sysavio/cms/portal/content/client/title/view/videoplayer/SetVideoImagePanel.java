/*
 * Fetches the still images of an asset from the video player service and shows each as a 200x150
 * thumbnail loaded through a server image page. Each thumbnail URL is also mapped to its timeline
 * position. refreshImagesTable fills the inherited keyframeImagesList and positionLookup together,
 * then calls displayImages. getFrameTimeString later turns a thumbnail URL back into that
 * position.
 */
package com.sysavio.cms.portal.content.client.title.view.videoplayer;

import com.google.gwt.core.client.GWT;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Image;
import com.sysavio.cms.portal.content.client.title.model.UIStillImage;
import com.sysavio.cms.portal.content.client.title.service.IVideoPlayerService;
import com.sysavio.cms.portal.content.client.title.service.IVideoPlayerServiceAsync;
import com.sysavio.cms.portal.content.client.title.view.keyframes.KeyframesSetImagePanel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetVideoImagePanel extends KeyframesSetImagePanel {

    /**
     * Keyed by the full URL string built in refreshImagesTable, so a lookup has to pass exactly
     * the same string.
     */
    private Map<String, String> positionLookup = new HashMap<String, String>();

    protected IVideoPlayerServiceAsync videoPlayerService = (IVideoPlayerServiceAsync) GWT.create(IVideoPlayerService.class);

    @Override
    public void refreshImagesTable(Long assetId, Long titleId) {
        // With no asset nothing is requested, and the thumbnails already shown stay as they are.
        if( assetId == null ) {
            return;
        }

        videoPlayerService.getStillImageURIs(assetId, titleId,new AsyncCallback<List<UIStillImage>>() {

            @Override
            public void onFailure(final Throwable caught) {
                Window.alert("getSnapshotImageURIs RPC Failure : " + caught );
                return;
            }

            @Override
            public void onSuccess(final List<UIStillImage> imageInfos) {
                // Both collections are cleared only on success, so a failed call leaves the
                // previous images and positions in place.
                keyframeImagesList.clear();
                positionLookup.clear();

                for( UIStillImage imageInfo: imageInfos ) {
                    //Make sure the file name is properly encoded to avoid invalid URI exceptions
                    final String encodedImageFileUri = URL.encodeQueryString(imageInfo.getImageURI());

                    final String imageUrl = Window.Location.getProtocol() + "//" + Window.Location.getHost() +
                        "/portal/cms_contentmgmt_ui/jsps/get_image.jsp?fileURI=" + encodedImageFileUri;
                    final Image image = new Image(imageUrl);
                    image.setWidth("200px");
                    image.setHeight("150px");
                    keyframeImagesList.add(image);
                    // If two images produce the same URL, the list keeps both images but the later
                    // position overwrites the earlier one.
                    positionLookup.put(imageUrl, imageInfo.getTimelinePosition());
                }

                displayImages();
            }
        });
    }

    @Override
    public String getFrameTimeString(final String imageUrl) {
        String frameTimeString = "";
        // An unknown URL or an empty position both give "", never null.
        final String seekToPosition = positionLookup.get(imageUrl);
        if( seekToPosition != null && !seekToPosition.isEmpty() ) {
            frameTimeString = seekToPosition;
        }

        return frameTimeString;
    }

}
