/*
 * Base for panels that preview an asset's video files. A list box of playable file URIs sits in a
 * horizontal container, and the player widget is inserted into mainContainer right after that
 * container. For VLC players, ffwd and audio controls are inserted below the player. Subclasses
 * build the widgets and fill the view: initialize runs initWidgets and then refreshView, and only
 * then sets the initialized flag. Choosing a file goes through refreshPlayer, which removes the
 * old player and controls and builds new ones. This happens either when refreshPlayerList selects
 * the first entry or when the user changes the list box. Player state changes switch the
 * subclass's action buttons on or off.
 */
package com.sysavio.cms.portal.content.client.title.view.videoplayer;

import com.ericsson.cms.ui.common.client.util.BlobContentUtility;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.ui.ListBox;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFile;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFileField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIComplexField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIStringField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UITimeField;
import com.sysavio.cms.portal.content.client.title.service.IVideoPlayerService;
import com.sysavio.cms.portal.content.client.title.service.IVideoPlayerServiceAsync;
import com.sysavio.cms.portal.content.client.title.view.I18nTitleViewMessages;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetPanel;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.cms.portal.content.client.title.view.asset.file.FileTypeHelper;
import com.sysavio.cms.portal.content.client.util.FileUrlUtils;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.TipWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class VideoPanel extends SimpleContainer {

    protected VerticalContainer mainContainer;

    protected AssetPanel assetPanel;

    protected AssetTree.AssetInfo assetInfo;

    protected TitleView titleView;

    protected VideoPlayerWidget playerWidget;

    /** a list box to show a list of files of the current selected asset */
    protected ListBox fileListBox;

    protected HorizontalContainer fileListContainer;

    protected VideoFfwdAndAudioControlPanel videoControls;

    /**
     * Total seconds as last computed by getDuration.
     */
    protected int duration = 0;
    
    protected Map<String, String> basicVars = new HashMap<String, String>();

    /** custom variables in the player settings dialog */
    protected Map<String, String> flashVars = new HashMap<String, String>();

    /**
     * used to make sure if this container has been initialized with widgets
     * */
    protected boolean initialized = false;

    /**
     * xpath of a file's uri
     */
    protected static final String FILE_URI_XPATH = "/Fields/Locator/Uri";

    /**
     * xpath of a file's encode format
     */
    protected static final String FILE_ENCODEFORMAT_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeFormat]/@value";

    /**
     * xpath of a file's type, historical, left-over etc.
     */
    protected static final String FILE_FILETYPE_XPATH = "/Fields/Locator/Description/Text";

    protected static final String FILE_TYPE_HISTORICAL = "HISTORICAL";

    /**
     * Used by getElapsedTimeHoursMinutesSecondsString both to parse a midnight base time and to
     * format the result.
     */
    protected static final DateTimeFormat FRAME_TIME_DATE_FORMAT = DateTimeFormat
            .getFormat("HH:mm:ss.SSS");

    protected I18nTitleViewMessages titleViewMessages = new I18nTitleViewMessages();

    protected IVideoPlayerServiceAsync videoPlayerService = (IVideoPlayerServiceAsync)GWT
            .create(IVideoPlayerService.class);

    /**
     * Widgets are built before the view is refreshed, and the flag is set only after both steps
     * have run.
     */
    void initialize() {
        initWidgets();
        refreshView();
        initialized = true;
    }

    abstract void initWidgets();

    abstract void refreshView();

    /**
     * Get the action buttons
     * 
     * @return Button List
     */
    abstract List<ButtonWidget> getActionButtons();

    protected ListBox createListBoxWidget() {
        final ListBox listBox = new ListBox();
        listBox.addChangeHandler(new ChangeHandler() {

            public void onChange(ChangeEvent event) {
                int selectedIndex = listBox.getSelectedIndex();
                // Index -1 means nothing is selected, so no player is built. Each item's value is
                // its text, which is the file URI added by refreshPlayerList.
                if (selectedIndex > -1) refreshPlayer(listBox.getValue(selectedIndex));
            }

        });

        return listBox;
    }


    /**
     * Build video player
     * 
     * @param fileURI
     *            uri of the file
     */
    protected void createPlayerWidget(String fileURI) {
        // Blob URIs are rewritten to a proxy URL, and other URIs become a file URL with an access
        // token. The file type is still found from the raw URI.
        String videoUrl;
        if (BlobContentUtility.isBlob(fileURI)) {
            videoUrl = BlobContentUtility.rebuildProxyURL(fileURI);
        }
        else {
        	videoUrl = FileUrlUtils.buildFilePathWithAccessToken(fileURI);
        }
        playerWidget = VideoPlayerWidgetFactory.createVideoPlayerWidget(videoUrl,
                FileTypeHelper.determineFileType(fileURI), false);
        insertPlayerWidget();
    }

    /**
     * get the selected from file list box and use it to create player.
     * */
    void refreshPlayer(String fileURI) {
    	// The null checks cover the first call, before any player or controls exist. Without the
    	// removals, every file change would add another player to the container.
    	if(playerWidget!=null){
    		mainContainer.remove(playerWidget.getWidget());
    	}
    	if(videoControls!=null){
    		mainContainer.remove(videoControls);
    	}
    	createPlayerWidget(fileURI);
    }


    /**
     * insert player widget to proper spot of the panel.
     * */
    private void insertPlayerWidget() {
        // The player goes just after the file list container, and VLC controls go one slot
        // further, directly under the player.
        int newVideoPlayerIndex = mainContainer.getWidgetIndex(fileListContainer) + 1;
        playerWidget.registStateListener(new VideoStateListener() {
			@Override
			public void onStateChange(String newState) {
				// Buttons are enabled when the player is paused, ended, stalled or loaded, and
				// disabled when it is playing, buffering or in error. Other states, such as IDLE,
				// SEEKING, SEEKED and CANPLAY, leave them as they are.
				if(newState.equals(VideoPlayerHelper.STATE_PAUSED)||newState.equals(VideoPlayerHelper.STATE_ENDED)||newState.equals(VideoPlayerHelper.STATE_STALL)||newState.equals(VideoPlayerHelper.STATE_LOADED)){
					for(ButtonWidget button: getActionButtons()){
						button.setEnabled(true);
					}
				}else if(newState.equals(VideoPlayerHelper.STATE_PLAYING)||newState.equals(VideoPlayerHelper.STATE_BUFFERING)||newState.equals(VideoPlayerHelper.STATE_ERROR)){
					for(ButtonWidget button: getActionButtons()){
						button.setEnabled(false);
					}
				}
			}
		});
        mainContainer.insert(playerWidget.getWidget(), newVideoPlayerIndex);
        // Only VLC players get the ffwd and audio panel, and it is built here with a duration of
        // 0.
        if(playerWidget instanceof VLCPlayerWidget){
        	videoControls = new VideoFfwdAndAudioControlPanel((VLCPlayerWidget)playerWidget, 0);
        	mainContainer.insert(videoControls, newVideoPlayerIndex + 1);
        }
    }
    
    /**
     * Refresh the content of media file list.
     * */
    void refreshPlayerList(UIAsset uiMovieAsset) {
        // Rebuilds the list from the asset's files, keeping only files for which
        // getDisplayNameInFileList returns a URI. The first entry is played directly because
        // setSelectedIndex fires no change event. With no playable files, the list stays empty and
        // any current player is left in place.
        fileListBox.clear();
        fileListBox.setWidth("500px");
        for (UIAssetFile file : uiMovieAsset.getFiles()) {
            String fileURI = getDisplayNameInFileList(file);
            if (fileURI != null) {
                fileListBox.addItem(fileURI);
            }
        }
        if (fileListBox.getItemCount() > 0) {
            fileListBox.setSelectedIndex(0);
            refreshPlayer(fileListBox.getValue(0));
        }
    }

    /**
     * only show file type name if it is movie file and playable
     * 
     * @param file
     *            media file
     * 
     * @return String with Uri if file is movie otherwise null
     * */
    private String getDisplayNameInFileList(UIAssetFile file) {
        // A file is listed only if its type text is present, non-empty and not HISTORICAL in any
        // case, and its URI field is present and non-empty. The type worked out from the encode
        // format and the URI must also be playable. Playable means it is among the supported
        // formats, or among the VLC formats when VLC is detected. Fields are looked up by their
        // xpath keys.
        UIAssetFileField encodeFormatField = (UIAssetFileField)file.getFields().get(
                FILE_ENCODEFORMAT_XPATH);

        // display file Uri (file type name)
        UIAssetFileField fileTypeField = (UIAssetFileField)file.getFields().get(FILE_FILETYPE_XPATH);

        if (fileTypeField != null && !String.valueOf(fileTypeField).isEmpty()) {
            UIStringField stringField = (UIStringField)fileTypeField.getField();
            String stringFieldValue = stringField.getDisplayValue();

            if (stringFieldValue == null || stringFieldValue.isEmpty() ||
                    stringFieldValue.equalsIgnoreCase(FILE_TYPE_HISTORICAL)) return null;

            UIAssetFileField field = (UIAssetFileField)file.getFields().get(FILE_URI_XPATH);
            if (field == null) return null;

            String fieldValue = field.getField().getDisplayValue();
            if (fieldValue == null || String.valueOf(fieldValue).isEmpty()) return null;

            String fileURI = String.valueOf(fieldValue);

            if (!VideoPlayerHelper.isPlayable(FileTypeHelper.determineFileType(encodeFormatField,
                    fileURI))) {
                return null;
            }
            return fileURI;
        }

        return null;
    }

    /**
     * Get duration from XML
     * 
     * @return Duration
     */
    protected int getDuration() {

        UIAsset videoAsset = assetInfo.getAsset();
        // For a LogicalClip, the duration is read from its parent asset.
        if (videoAsset.getAssetType().equalsIgnoreCase("LogicalClip")) {
    		videoAsset = assetInfo.getAsset().getParentAsset();
    	}

        UIComplexField rootField = videoAsset.getRootField();
        // Reset here so that a missing root field or Duration node yields 0 rather than a value
        // left from an earlier call.
        duration = 0;
        if (rootField != null) {
            UIComplexField f = (UIComplexField)rootField.getChildren().getField("Duration");
            if (f != null) {

                UITimeField durationField = (UITimeField)f.getChildren().getField("Duration");
                String strDur = null;

                if (durationField != null && (strDur = durationField.getDisplayValue()) != null &&
                        !strDur.isEmpty()) {

                    // Only the first three colon-separated parts are read, as hours, minutes and
                    // seconds. For example, "01:02:03" gives 3600 + 120 + 3 = 3723 seconds.
                    String[] parts = strDur.split(":");

                    duration += Integer.parseInt(parts[0]) * 60 * 60;
                    duration += Integer.parseInt(parts[1]) * 60;
                    duration += Integer.parseInt(parts[2]);
                }

            }
        }

        return duration;
    }

    protected String getPlayerPosition() {
        return playerWidget.getPosition();
    }

    /**
     * Creates a container with a file list box and a tip widget, tip widget tells user how to use
     * those files.
     * 
     * @return the container
     */
    protected HorizontalContainer createFileListContainer() {
        HorizontalContainer hc = new HorizontalContainer();
        fileListBox = createListBoxWidget();

        // The same localized message serves as both the tip's title and its text.
        String title = titleViewMessages.videoPanelTip();
        String tip = title;
        TipWidget tipWidget = new TipWidget(title, tip);
        hc.add(fileListBox);
        hc.add(tipWidget);

        return hc;

    }

    /**
     * Converts a position in seconds to HH:mm:ss.SSS by adding its milliseconds to a parsed
     * midnight time. For example, "75.5" gives 75500 ms and formats as 00:01:15.500. Any fraction
     * below one millisecond is dropped by the cast to long.
     */
    public String getElapsedTimeHoursMinutesSecondsString(String timeLinePosition) {
        //The timeLinePosition is given in seconds.  Convert this to milliseconds
        float val = Float.parseFloat(timeLinePosition);
        long posTimeInMilliseconds = (long)(val * 1000);
        Date frameDate = FRAME_TIME_DATE_FORMAT.parse("00:00:00.000");
        frameDate.setTime(frameDate.getTime() + posTimeInMilliseconds);
        return FRAME_TIME_DATE_FORMAT.format(frameDate);
    }


    public AssetPanel getAssetPanel() {
        return assetPanel;
    }

    public void setAssetPanel(AssetPanel assetPanel) {
        this.assetPanel = assetPanel;
    }

    public void setTitleView(TitleView titleView) {
        this.titleView = titleView;
    }
}
