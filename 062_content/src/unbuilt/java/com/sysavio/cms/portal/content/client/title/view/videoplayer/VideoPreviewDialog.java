/*
 * Dialog that plays a single video file. Its caption is built from the part of the file name after
 * the last slash, and the player comes from VideoPlayerWidgetFactory with its flag set to true.
 * The player sits at the top of a dock panel. Below it, a row holds VLC ffwd and audio controls
 * when the player is a VLC widget, followed by a close button that hides the dialog.
 */
package com.sysavio.cms.portal.content.client.title.view.videoplayer;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.sysavio.cms.portal.content.client.i18n.I18nContentMessages;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public class VideoPreviewDialog extends DialogBox{

	private VideoPlayerWidget player;

	protected VideoFfwdAndAudioControlPanel videoControls;
	
	private static final I18nContentMessages MESSAGES = new I18nContentMessages();

	protected int duration = 0;

	public VideoPreviewDialog(String videoFile, String fileUrl, String fileType, int duration){
		// For example, "/media/clips/a.mp4" yields "a.mp4". A name with no slash is used whole,
		// since lastIndexOf returns -1 and the substring starts at 0.
		setText(MESSAGES.textPreviewOfFile(videoFile.substring(videoFile.lastIndexOf('/') + 1)));
		
		this.duration = duration;
		
		DockPanel dock = new DockPanel();
    	dock.setSpacing(4);
    	
    	player = VideoPlayerWidgetFactory.createVideoPlayerWidget(fileUrl, fileType, true);

    	final ButtonWidget closeButton = new ButtonWidget( MESSAGES.buttonClose());
    	// Replaces the default GWT button style with the ebBtn class.
    	closeButton.removeStyleName("gwt-Button");
    	closeButton.addStyleName("ebBtn");
		closeButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				hide();
			}
		});
		
		HorizontalContainer hc = new HorizontalContainer();
		hc.setSpacing(5);
		
		if(player instanceof VLCPlayerWidget){
        	// Unlike VideoPanel, which passes 0, these controls get the duration given to the
        	// constructor.
        	videoControls = new VideoFfwdAndAudioControlPanel((VLCPlayerWidget)player, duration);
        	hc.add(videoControls);
        	hc.setCellVerticalAlignment(videoControls, HasVerticalAlignment.ALIGN_MIDDLE);
        }
		hc.add(closeButton);
    	hc.setCellVerticalAlignment(closeButton, HasVerticalAlignment.ALIGN_MIDDLE);
    	dock.add(player.getWidget(), DockPanel.NORTH);
    	dock.add(hc, DockPanel.WEST);
    	dock.setCellHorizontalAlignment(hc, HasHorizontalAlignment.ALIGN_LEFT);
    	dock.setWidth("100%");
		setWidget(dock);
	}
}
