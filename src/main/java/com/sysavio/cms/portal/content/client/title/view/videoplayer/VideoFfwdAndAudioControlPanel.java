package com.sysavio.cms.portal.content.client.title.view.videoplayer;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.ListBox;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

import java.util.Date;
import java.util.List;

/**
 * Creates the time code, fast forward and audio track controls for a player.
 */
public class VideoFfwdAndAudioControlPanel extends HorizontalContainer {
    protected JWPlayerWidget player;
    protected ListBox audioListBox;
    protected TextBoxWidget timeCodeTextBox;
    protected Button playBtn;
    protected Button ffBtn;
    /**
     * Clip length in seconds, used to estimate the position; 0 means unknown and turns the
     * estimate off.
     */
    protected int duration = 0;
    
    protected static final DateTimeFormat FRAME_TIME_DATE_FORMAT = DateTimeFormat.getFormat("HH:mm:ss.SSS");
    
    
    /**
     * @param plyr instance of jwplayer
     * @param duration the duration of clip
     */
    public VideoFfwdAndAudioControlPanel(JWPlayerWidget plyr, int duration) {
        player = plyr;
        this.duration = duration;
        
        playBtn = new Button("x 1");
        playBtn.removeStyleName("gwt-Button");
        playBtn.addStyleName("ebBtn");
        playBtn.setEnabled(false);
        playBtn.setVisible(false);
        playBtn.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Leaving fast forward restores the FF label and hides this button again. Its
                // visibility is what marks fast forward as active.
                ffBtn.setText("FF");
                playBtn.setEnabled(false);
                playBtn.setVisible(false);
                player.selectPlay();
            }
        });
        ffBtn = new Button("FF");
        ffBtn.removeStyleName("gwt-Button");
        ffBtn.addStyleName("ebBtn");
        ffBtn.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                //turn on play button
                playBtn.setVisible(true);
                playBtn.setEnabled(true);
                // Shows the rate after the step as a multiplier. For example, if ff() returns 1,
                // the label reads "x 2".
                ffBtn.setText("x " + String.valueOf(player.ff()+1));
            }
        });
        
        audioListBox = new ListBox();
        audioListBox.setWidth("120px");
        audioListBox.addChangeHandler(new ChangeHandler() {
            public void onChange(ChangeEvent event) {
                int selectedIndex = audioListBox.getSelectedIndex();
                // getSelectedIndex returns -1 when nothing is selected, so no track is switched
                // then.
                if(selectedIndex > -1)
                    player.selectAudioTrack(selectedIndex);
            }
        });
        
        timeCodeTextBox = new TextBoxWidget();
        timeCodeTextBox.setWidth("80px");
        
        LabelWidget audioLabel = new LabelWidget("Audio:");
        
        HorizontalPanel audioPanel = new HorizontalPanel();
        audioPanel.addStyleName("ButtonsPanel");
        audioPanel.addStyleName("VideoPreviewAudio");
        audioPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        audioPanel.add(audioLabel);
        audioPanel.add(audioListBox);
        
        HorizontalPanel buttonsPanel = new HorizontalPanel();
        buttonsPanel.addStyleName("ButtonsPanel");
        buttonsPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        buttonsPanel.add(playBtn);
        buttonsPanel.add(ffBtn);
        
        addStyleName("ButtonsPanel");
        setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        setSpacing(5);
        add(timeCodeTextBox);
        add(buttonsPanel);
        add(audioPanel);
        
    }
    
    @Override
    protected void onLoad() {
        super.onLoad();
        
        //listen for callback events from the player
        if(player.isVLC()) {
            // Only VLC players send state callbacks, so other players get no handler.
            player.addVlcCallbackHandler(this);
        }
    }
    
    
    /**
     * This is only called when a player plays a video file one after another.
     * @param plyr the player
     */
    public void setPlayer(JWPlayerWidget plyr) {
        player = plyr;
        // No isVLC check here. Callers invoke this only when VLC is available.
        player.addVlcCallbackHandler(this);
        refreshControls();
    }
    
    /**
     * This is only needed if a new video file is selected to play in the player
     * @param d the duration of clip
     */
    public void setDuration(int d) {
        duration = d;
    }
    
    /**
     * This should be called whenever a new player or new file is selected for the user to play.
     */
    public void refreshControls() {
        // FF stays disabled until the player reports PLAYING.
        playBtn.setEnabled(false);
        playBtn.setVisible(false);
        ffBtn.setText("FF");
        ffBtn.setEnabled(false);
        timeCodeTextBox.setText("00:00:00.000");
        audioListBox.clear();
    }
    
    /**
     * Populates audioListBox with a List of audio tracks and moves the current time position position to the timeCodeTextBox. 
     */
    public void updateVideoOptions() {
        if(player.isVLC()) {
            //update elapsed time position label to time text box
            String formattedTime = getElapsedTimeHoursMinutesSecondsString(getTimePosition());
            timeCodeTextBox.setText(formattedTime);
                
            List<String> l = player.getAudioTracks();
            // The list is rebuilt only when the track count changes. Tracks renamed while the
            // count stays the same keep their old labels.
            if(audioListBox.getItemCount() != l.size()) {
                audioListBox.clear();
                for(String s: l)
                    audioListBox.addItem(s);
            }
            
            // If muted with no fast forward active, index 0 is selected. Otherwise the playing
            // track is selected if it is in range, else index 1 when it exists.
            if(player.getMute() && !playBtn.isEnabled())
                audioListBox.setItemSelected(0, true);
            else if(player.getPlayingTrack() < l.size())
                audioListBox.setItemSelected(player.getPlayingTrack(), true);
            else if(l.size() > 1)
                audioListBox.setItemSelected(1, true);
        }
    }
    
    /**
     * Manages the buttons for the player states PAUSED, PLAYING and ENDED.
     * @param newState the new player state
     */
    public void updateVideoFFControls(String newState) {
        if(player.isVLC()) {
            // States are compared ignoring case. Any other state leaves the controls unchanged.
            if(newState.equalsIgnoreCase("PAUSED")) {
                //disable FF button unless fast forward is active
                if(!playBtn.isVisible())
                    ffBtn.setEnabled(false);
                
                //update elapsed time position label to time text box
                String formattedTime = getElapsedTimeHoursMinutesSecondsString(getTimePosition());
                timeCodeTextBox.setText(formattedTime);
            } else if(newState.equalsIgnoreCase("PLAYING")){
                //enable FF button if video plays
                ffBtn.setEnabled(true);
            } else if(newState.equalsIgnoreCase("ENDED")){
                //if video ends, reset the player, disable play button and reset FF button and time code
                player.reset();
                playBtn.setEnabled(false);
                playBtn.setVisible(false);
                ffBtn.setText("FF");
                ffBtn.setEnabled(false);
                timeCodeTextBox.setText("00:00:00.000");
            }
        }
    }
    
    protected String getTimePosition() {
        String timePosition = player.getPosition();
        
        if(player.isVLC()) {
            float val = Float.parseFloat(timePosition);
            // When VLC reports 0 but the duration is known, the position is estimated by scaling
            // the duration. For example, 120 s with getVLCPos() at 0.25 gives "30.0".
            if(val == 0 && duration != 0)
                timePosition = String.valueOf(duration * player.getVLCPos());
        }
        
        return timePosition;
    }
    
    /**
     * @param timeLinePosition is a String variable in the format as in XX.YYZ where "XX" is integer seconds and "YY" is 
     *                         an integer for milliseconds and "Z" is one digit integer to approximate milliseconds. 
     *                         "HH:MM:SS.MMM" is being returned by this method
     * @return current time position in (hours:minutes:seconds.milliseconds)
     */
    public static String getElapsedTimeHoursMinutesSecondsString(String timeLinePosition) {
        // Throws NumberFormatException on non-numeric input.
        float val = Float.parseFloat(timeLinePosition);
        // Seconds become milliseconds, and the cast drops any fraction of a millisecond. For
        // example, "75.5" gives 75500.
        long posTimeInMilliseconds = (long)(val * 1000 );
        // The offset is added to a midnight base in the same format, so formatting gives the
        // elapsed time. For example, 75500 ms gives "00:01:15.500". HH is hour of day, so 24 hours
        // or more wrap around.
        Date frameDate = FRAME_TIME_DATE_FORMAT.parse("00:00:00.000");
        frameDate.setTime(frameDate.getTime() + posTimeInMilliseconds);
        String posTimeString = FRAME_TIME_DATE_FORMAT.format(frameDate);

        return posTimeString;
    }
}
