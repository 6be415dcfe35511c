/*
 * Dialog that previews a single video file and starts playback at once. The player is built from
 * the caller's basicVars and flashVars, into which the constructor writes "file" and "autostart",
 * so the caller's maps are changed. The fast-forward and audio control panel is created only when
 * VLC is available and gets the passed duration. A Close button hides the dialog.
 */
package com.sysavio.cms.portal.content.client.title.view.videoplayer;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.ListBox;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

import java.util.List;
import java.util.Map;

/**
 *  Video Preview Dialog
 */
public class VideoPreviewDialog extends DialogBox {

	private JWPlayerWidget player;
	protected ListBox audioListBox;
	protected TextBoxWidget timeCodeTextBox;
	protected Button playBtn;
	protected Button ffBtn;
	protected List<String> audioTracks;
	protected VideoFfwdAndAudioControlPanel videoControls;
	/**
	 * Clip length in seconds, passed on to the control panel.
	 */
	protected int duration = 0;
	
	/**
	 * Constructor.
	 *
	 * @param videoFile URI of the video file to preview
	 */
	public VideoPreviewDialog(String videoFile, Map<String, String> basicVars, Map<String,String> flashVars, int duration) {	

		// Use the name of the video file as the dialog title.
		setText("Preview of " + videoFile.substring(videoFile.lastIndexOf("/")+1));
		
		this.duration = duration;
		
		DockPanel dock = new DockPanel();
		dock.setSpacing(4);
		
		int width = 470;
		int height = 290;
		String confWidth = basicVars.get("width");
		String confHeight = basicVars.get("height");
		// Both width and height must be configured to replace the 470x290 default.
		if(confWidth != null && confHeight != null ) {
			width = Integer.parseInt(confWidth);
			height = Integer.parseInt(confHeight);
		}
		String minFlashVerionString = "9.0.124";
      	if(basicVars.get("minflashversion") != null) {
      		minFlashVerionString = basicVars.get("minflashversion");	
      	}
      	
      	// Set the player file parameter to the media URI
      	if( videoFile != null ) {
      		String streamer = "";
      		// Only the flash "file" entry gets the streamer prefix; basicVars keeps the bare file
      		// path.
      		if((streamer = basicVars.get("streamer")) != null && streamer.length() > 0) {
      			flashVars.put("file", streamer + videoFile);
      		}else
      			flashVars.put("file", videoFile);
          	basicVars.put("file", videoFile);
      	}
      	// Unlike the panels, which set "false", the preview starts playing as soon as the player
      	// loads.
      	flashVars.put("autostart", "true");
		player = new JWPlayerWidget(width, height, minFlashVerionString, flashVars, basicVars);
		
		// if user clicks close button, hide the dialog
		ButtonWidget closeButton = new ButtonWidget("Close");
		closeButton.removeStyleName("gwt-Button");
		closeButton.addStyleName("ebBtn");
		closeButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				hide();
			}
		});
		HorizontalContainer hc = new HorizontalContainer();
		hc.setSpacing(5);
		
		// videoControls stays null when VLC is unavailable, so the left cell holds an empty
		// container.
		if(JWPlayerWidget.isVLCAvailable()) {
			videoControls = new VideoFfwdAndAudioControlPanel(player, duration);
			hc.add(videoControls);
		}

		// Player on top, Close on the right and the controls on the left, below the player.
		dock.add(player, DockPanel.NORTH);
		dock.add(closeButton, DockPanel.EAST);
		dock.add(hc, DockPanel.WEST);
		dock.setCellHorizontalAlignment(hc, HasHorizontalAlignment.ALIGN_LEFT);
		dock.setCellVerticalAlignment(closeButton, HasVerticalAlignment.ALIGN_MIDDLE);
		dock.setWidth("100%");
		setWidget(dock);
	}
}
