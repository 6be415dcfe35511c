/*
 * Abstract base for player widgets: subclasses supply the position, the pause status and native
 * state handling, and call onStateChange to pass a state name to the single registered listener.
 */
package com.sysavio.cms.portal.content.client.title.view.videoplayer;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.user.client.ui.Widget;

/**
 * Base class for video player widgets
 */
 
public abstract class VideoPlayerWidget extends Widget {
	
		protected VideoStateListener videoStateListener;

        public Widget getWidget() {
            return this;
        }

        public abstract String getPosition();
        
        public abstract boolean isPaused();
        
        public abstract void handleOnState(JavaScriptObject playerjs, int state);

        /**
         * Does nothing until a listener is registered.
         */
        protected void onStateChange(String newState) {
            if (videoStateListener != null) {
                videoStateListener.onStateChange(newState);
            }
        }
        
        /**
         * Replaces any earlier listener; only the latest one is notified.
         */
        public void registStateListener(VideoStateListener listener){
        		this.videoStateListener = listener;
        }
        
        
}
