/*
 * Picks the player widget for a file type and builds it at the configured size, so the helper's
 * settings must be loaded first.
 */
package com.sysavio.cms.portal.content.client.title.view.videoplayer;

public class VideoPlayerWidgetFactory {
    
    private VideoPlayerWidgetFactory() { }
    
    public static VideoPlayerWidget createVideoPlayerWidget(String url, String fileType, boolean autoStart) {
        int weight = VideoPlayerHelper.getWidth();
        int height = VideoPlayerHelper.getHeight();
        // Every type that does not get VLC, including unsupported ones, gets the HTML5 widget.
        if (VideoPlayerHelper.shouldUseVLCPlayer(fileType)) {
             return new VLCPlayerWidget(url, weight, height, autoStart);
        }
        
        return new HTML5VideoPlayerWidget(url, weight, height, autoStart);
    }
}
