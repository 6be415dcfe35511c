package com.sysavio.cms.portal.content.client.title.view.videoplayer;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;

/**
 * Video player on the VLC browser plugin, for the formats that only VLC plays. The position is the
 * playback time in seconds.
 */
public class VLCPlayerWidget extends VideoPlayerWidget {

	public static final String STATE_PLAYING = "PLAYING";
	public static final String STATE_PAUSED = "PAUSED";
	public static final String STATE_IDLE = "IDLE";

	private final Element plugin;

	public VLCPlayerWidget(String url, int width, int height, boolean autoStart) {
		plugin = Document.get().createElement("embed");
		plugin.setId(VideoPlayerHelper.VLC_PLUGIN_ID);
		plugin.setAttribute("type", "application/x-vlc-plugin");
		plugin.setAttribute("pluginspage", "http://www.videolan.org");
		plugin.setAttribute("target", url);
		plugin.setAttribute("width", String.valueOf(width));
		plugin.setAttribute("height", String.valueOf(height));
		plugin.setAttribute("autoplay", String.valueOf(autoStart));
		setElement(plugin);
	}

	private static native double getTime(Element element) /*-{
		return (element.input && element.input.time) ? element.input.time / 1000 : 0;
	}-*/;

	private static native boolean isPlaying(Element element) /*-{
		return element.playlist ? element.playlist.isPlaying : false;
	}-*/;

	@Override
	public String getPosition() {
		return String.valueOf(getTime(plugin));
	}

	@Override
	public boolean isPaused() {
		return !isPlaying(plugin);
	}

	/**
	 * The plugin's input states: 3 is playing, 4 paused, anything else idle.
	 */
	@Override
	public void handleOnState(JavaScriptObject playerjs, int state) {
		if (state == 3) {
			onStateChange(STATE_PLAYING);
		} else if (state == 4) {
			onStateChange(STATE_PAUSED);
		} else {
			onStateChange(STATE_IDLE);
		}
	}
}
