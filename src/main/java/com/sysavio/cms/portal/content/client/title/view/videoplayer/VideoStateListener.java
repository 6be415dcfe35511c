package com.sysavio.cms.portal.content.client.title.view.videoplayer;

/**
 * Told when the video player changes state (for example playing or paused).
 */
public interface VideoStateListener {

	void onStateChange(String newState);
}
