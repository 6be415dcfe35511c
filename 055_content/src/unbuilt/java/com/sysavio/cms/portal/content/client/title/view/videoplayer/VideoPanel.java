package com.sysavio.cms.portal.content.client.title.view.videoplayer;

import com.ericsson.cms.ui.common.client.util.ExternalContentUtility;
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

/**
 * holder for basic video player widget functions
 */
public abstract class VideoPanel extends SimpleContainer {

    protected VerticalContainer mainContainer;

    protected AssetPanel assetPanel;
    protected AssetTree.AssetInfo assetInfo;
    protected TitleView titleView;
    protected VideoPlayerWidget playerWidget;
    protected ListBox fileListBox;
    protected HorizontalContainer fileListContainer;
    protected VideoFfwdAndAudioControlPanel videoControls;
    protected int duration = 0;

    protected Map<String, String> basicVars = new HashMap<>();
    protected Map<String, String> flashVars = new HashMap<>();
    protected boolean initialized = false;

    protected static final String FILE_URI_XPATH = "/Fields/Locator/Uri";
    protected static final String FILE_ENCODEFORMAT_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeFormat]/@value";

    protected static final String FILE_FILETYPE_XPATH = "/Fields/Locator/Description/Text";
    protected static final String FILE_TYPE_HISTORICAL = "HISTORICAL";

    protected static final DateTimeFormat FRAME_TIME_DATE_FORMAT = DateTimeFormat.getFormat("HH:mm:ss.SSS");

    protected I18nTitleViewMessages titleViewMessages = new I18nTitleViewMessages();

    protected IVideoPlayerServiceAsync videoPlayerService = GWT.create(IVideoPlayerService.class);

    /**
     * Widgets must exist before refreshView fills them. initialized becomes true only after both
     * steps complete.
     */
    void initialize() {
        initWidgets();
        refreshView();
        initialized = true;
    }

    /**
     * create and place GUI widgets required for display
     */
    abstract void initWidgets();

    /**
     * refresh content and state of widgets
     */
    abstract void refreshView();

    /**
     * return the action buttons which should be activated/deactivated w/ playerWidget state change
     */
    abstract List<ButtonWidget> getActionButtons();

    protected ListBox createListBoxWidget() {
        final ListBox listBox = new ListBox();

        listBox.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                // -1 means nothing is selected, so the player is not reloaded.
                int selectedIndex = listBox.getSelectedIndex();
                if (selectedIndex > -1) {
                    refreshPlayer(listBox.getValue(selectedIndex));
                }
            }
        });
        return listBox;
    }

    /**
     * Create the player widget for the given file and insert it into the panel
     */
    protected void createPlayerWidget(final String fileURI) {

        String videoUrl;

        // Blob URIs are rewritten to the proxy URL. Other URIs get an access token added.
        if (ExternalContentUtility.isBlob(fileURI)) {
            videoUrl = ExternalContentUtility.rebuildProxyURL(fileURI);
        } else {
            videoUrl = FileUrlUtils.buildFilePathWithAccessToken(fileURI, false);
        }

        // The file type is taken from the original URI, not from the rewritten URL.
        playerWidget = VideoPlayerWidgetFactory.createVideoPlayerWidget(videoUrl, FileTypeHelper.determineFileType(fileURI), false);
        insertPlayerWidget();
    }

    /**
     * The old player and its controls are removed before the new ones are inserted, so the panel
     * never shows two players.
     */
    void refreshPlayer(final String fileURI) {
        if (playerWidget != null) {
            mainContainer.remove(playerWidget.getWidget());
        }
        if (videoControls != null) {
            mainContainer.remove(videoControls);
        }
        createPlayerWidget(fileURI);
    }

    private void insertPlayerWidget() {
        // Index just below the file list. For example, with the list at index 1, the player goes
        // to 2 and VLC controls to 3.
        int newVideoPlayerIndex = (mainContainer.getWidgetIndex(fileListContainer)) + 1; // insert below the file list widget
        // PAUSED, ENDED, STALLED and LOADED enable the action buttons. PLAYING, BUFFERING and
        // ERROR disable them. Any other state leaves them unchanged. The buttons are fetched
        // afresh on each change.
        playerWidget.registStateListener(new VideoStateListener() {

            @Override
            public void onStateChange(String newState) {
                if (newState.equals("PAUSED") || newState.equals("ENDED") || newState.equals("STALLED") || newState.equals("LOADED")) {
                    for (ButtonWidget button : getActionButtons()) {
                        button.setEnabled(true);
                    }
                } else if (newState.equals("PLAYING") || newState.equals("BUFFERING") || newState.equals("ERROR")) {
                    for (ButtonWidget button : getActionButtons()) {
                        button.setEnabled(false);
                    }
                }
            }

        });
        mainContainer.insert(playerWidget.getWidget(), newVideoPlayerIndex);
        // Only VLC players get the fast-forward and audio control panel, placed directly under the
        // player.
        if (playerWidget instanceof VLCPlayerWidget) {
            videoControls = new VideoFfwdAndAudioControlPanel((VLCPlayerWidget) playerWidget, 0);
            mainContainer.insert(videoControls, newVideoPlayerIndex + 1);
        }
    }

    void refreshPlayerList(UIAsset uiMovieAsset) {

        // The list is rebuilt from the asset's files. The first playable entry is selected and
        // loaded. If no file qualifies, the current player is left in place.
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
     * This method determines whether a file is shown in the dropdown list in the videoPlayerPanel.
     *
     * @param file , file
     *
     *             A file is not shown if its file type is not set, if its file type is HISTORICAL, if its URI is
     *             empty, or if it is not playable.
     *
     * @return String of display name used in file List
     *
     */
    private String getDisplayNameInFileList(UIAssetFile file) {

        // File fields are looked up by their XPath string keys.
        UIAssetFileField encodeFormatField = (UIAssetFileField) file.getFields().get(FILE_ENCODEFORMAT_XPATH);
        UIAssetFileField fileTypeField = (UIAssetFileField) file.getFields().get(FILE_FILETYPE_XPATH);
        String stringFieldValue = null;

        // PHASE 1: check if fileType empty
        // format is string
        if (fileTypeField != null) {
            // get filetype name
            UIStringField stringField = (UIStringField) fileTypeField.getField();
            stringFieldValue = stringField.getDisplayValue();
        }
        if (stringFieldValue == null || stringFieldValue.isEmpty()) {
            return null; // fileType not set. file look wrong. DO NO DISPLAY
        }
        // PHASE 2: exclude HISTORICAL
        // If fileType HISTORICAL : no name
        if (stringFieldValue.equalsIgnoreCase(FILE_TYPE_HISTORICAL)) {
            return null;
        }

        // PHASE 3: check if valid file urls
        // format is URL
        UIAssetFileField uriField = (UIAssetFileField) file.getFields().get(FILE_URI_XPATH);
        if (uriField == null) {
            return null; // no locator URI. Do no show
        }
        String fieldValue = uriField.getField().getDisplayValue();
        String fileURI = null;

        if (fieldValue == null || String.valueOf(fieldValue).isEmpty()) {
            return null; // invalid filename. Do no show
        }
        fileURI = String.valueOf(fieldValue);
        // PHASE 4: exclude files that cannot be played
        String fileType = FileTypeHelper.determineFileType(encodeFormatField, fileURI);

        if (!VideoPlayerHelper.isPlayable(fileType)) {
            // DO NO DISPLAY
            return null;
        }

        return fileURI;
    }

    /**
     * This method calculates the duration of the asset in seconds.
     *
     * @return the duration of the asset.
     */
    protected int getDuration() {

        UIAsset videoAsset = assetInfo.getAsset();
        // A LogicalClip reports the duration of its parent asset. The type check ignores case.
        if (videoAsset.getAssetType().equalsIgnoreCase("LogicalClip")) {
            videoAsset = assetInfo.getAsset().getParentAsset();
        }
        UIComplexField rootField = videoAsset.getRootField();
        // Reset on every call, so the result is 0 whenever the Duration field is missing or empty.
        duration = 0;
        if (rootField != null) {
            UIComplexField durationParent = (UIComplexField) rootField.getChildren().getField("Duration");
            if (durationParent != null) {
                UITimeField durationField = (UITimeField) durationParent.getChildren().getField("Duration");
                String strDur = null;
                if (durationField != null && (strDur = durationField.getDisplayValue()) != null && !strDur.isEmpty()) {
                    // For example, "01:02:03" gives 3600 + 120 + 3 = 3723 seconds. Each of the
                    // first three parts must be a whole number for Integer.parseInt.
                    String[] parts = strDur.split(":"); // hours:minutes:seconds
                    duration += (Integer.parseInt(parts[0]) * 60 * 60);
                    duration += (Integer.parseInt(parts[1]) * 60);
                    duration += (Integer.parseInt(parts[2]));
                }
            }
        }
        return duration;
    }

    /**
     * @return the current position of the player
     */
    protected String getPlayerPosition() {
        return playerWidget.getPosition();
    }

    protected HorizontalContainer createFileListContainer() {

        HorizontalContainer container = new HorizontalContainer();

        fileListBox = createListBoxWidget();

        // The tip uses the same message for its title and its text.
        String title = titleViewMessages.videoPanelTip();
        String tip = title;
        TipWidget tipWidget = new TipWidget(title, tip);

        container.add(fileListBox);
        container.add(tipWidget);
        return container;
    }

    /**
     * Produces the string of the time specified by the timeline position in format 'HH:mm:ss.SSS' starting from the
     * beginning of time.
     *
     * @param timeLinePosition , position in seconds.
     * @return the time as a string of format 'HH:mm:ss.SSS'.
     */
    public String getElapsedTimeHoursMinutesSecondsString(String timeLinePosition) {

        float val = Float.parseFloat(timeLinePosition);

        // The cast truncates toward zero. For example, "75.25" gives 75250 ms.
        long posTimeInMilliseconds = (long) (val * 1000);

        // Parsing zero in the same format gives the format's base instant, so adding the offset
        // and formatting back yields elapsed time. For example, 75250 ms gives "00:01:15.250".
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
