/*
 * Wraps the browser's HTML5 video element as a player widget. The constructor builds the element
 * with its source, size, native controls and optional autoplay, then hooks its play, pause and
 * ended events. Each event calls handleOnState with a numeric code, which is mapped to one of the
 * three state strings and passed to the inherited onStateChange. Position and paused status are
 * read from the element on every call, so the widget caches no playback state.
 */
package com.sysavio.cms.portal.content.client.title.view.videoplayer;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;

/**
 * Video player on the browser's own HTML5 video element. The position is the playback time in
 * seconds.
 */
public class HTML5VideoPlayerWidget extends VideoPlayerWidget {

	public static final String STATE_PLAYING = "PLAYING";
	public static final String STATE_PAUSED = "PAUSED";
	public static final String STATE_IDLE = "IDLE";

	private final Element video;

	public HTML5VideoPlayerWidget(String url, int width, int height, boolean autoStart) {
		video = Document.get().createElement("video");
		video.setAttribute("src", url);
		video.setAttribute("width", String.valueOf(width));
		video.setAttribute("height", String.valueOf(height));
		video.setAttribute("controls", "controls");
		if (autoStart) {
			video.setAttribute("autoplay", "autoplay");
		}
		setElement(video);
		// The listeners hold both this widget and the element, so events reach handleOnState for
		// as long as the element lives.
		listenToStates(video);
	}

	/**
	 * Codes 1 (play), 2 (pause) and 0 (ended) match the branches in handleOnState; the element
	 * itself is passed as the JavaScriptObject argument.
	 */
	private native void listenToStates(Element element) /*-{
		var widget = this;
		element.addEventListener('play', function() {
			widget.@com.sysavio.cms.portal.content.client.title.view.videoplayer.HTML5VideoPlayerWidget::handleOnState(Lcom/google/gwt/core/client/JavaScriptObject;I)(element, 1);
		});
		element.addEventListener('pause', function() {
			widget.@com.sysavio.cms.portal.content.client.title.view.videoplayer.HTML5VideoPlayerWidget::handleOnState(Lcom/google/gwt/core/client/JavaScriptObject;I)(element, 2);
		});
		element.addEventListener('ended', function() {
			widget.@com.sysavio.cms.portal.content.client.title.view.videoplayer.HTML5VideoPlayerWidget::handleOnState(Lcom/google/gwt/core/client/JavaScriptObject;I)(element, 0);
		});
	}-*/;

	private static native double getCurrentTime(Element element) /*-{
		return element.currentTime;
	}-*/;

	private static native boolean isElementPaused(Element element) /*-{
		return element.paused;
	}-*/;

	@Override
	public String getPosition() {
		// currentTime is fractional seconds, so 12.5 seconds in gives "12.5".
		return String.valueOf(getCurrentTime(video));
	}

	@Override
	public boolean isPaused() {
		// Per the HTML5 media standard, paused is true before playback first starts.
		return isElementPaused(video);
	}

	/**
	 * State 1 is playing, 2 paused, anything else idle (ended).
	 */
	@Override
	public void handleOnState(JavaScriptObject playerjs, int state) {
		if (state == 1) {
			onStateChange(STATE_PLAYING);
		} else if (state == 2) {
			onStateChange(STATE_PAUSED);
		} else {
			onStateChange(STATE_IDLE);
		}
	}
}
