/*
 * A JW player that locks its buttons while the video plays. Its buttons are enabled while the
 * player is idle or paused and disabled while it is playing or buffering. setButtons must be
 * called before the first state change reaches handleStateChanged, because that method loops over
 * the list.
 */
package com.sysavio.cms.portal.content.client.title.view.videoplayer;

import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;

import java.util.List;
import java.util.Map;

public class TimeCodePlayer extends JWPlayerWidget {

	List<ButtonWidget> buttons;
	
	public TimeCodePlayer(int width, int height,
			String flashVersionString, Map<String, String> flashVars,
			Map<String, String> basicVars) {
		super(width, height, flashVersionString, flashVars, basicVars);
	}

	void setButtons(List<ButtonWidget> buttons) {
		this.buttons = buttons;
	}
	
	
	@Override
	public void handleStateChanged(String oldState, String newState) {
		// States are compared without regard to case. Any other state leaves the buttons as they
		// are. On the VLC path an "ENDED" event arrives here as IDLE, so the buttons come back on
		// when the clip ends.
		if (newState.equalsIgnoreCase(JWPlayerWidget.STATE_IDLE) ||
			newState.equalsIgnoreCase(JWPlayerWidget.STATE_PAUSED)) {
			for (ButtonWidget button : this.buttons) {
				button.setEnabled(true);
			}
		} else if (newState.equalsIgnoreCase(JWPlayerWidget.STATE_PLAYING) ||
				newState.equalsIgnoreCase(JWPlayerWidget.STATE_BUFFERING)) {
			for (ButtonWidget button : this.buttons) {
				button.setEnabled(false);
			}
		} 
		
	}
}
