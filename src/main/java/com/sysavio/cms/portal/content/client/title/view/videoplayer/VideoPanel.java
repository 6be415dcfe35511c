/*
 * Abstract base for video panels that load player settings from the server and then build a player
 * for a chosen media file. initialize starts fetchPlayerParameters; only when that call succeeds
 * are basicVars and flashVars replaced, the playable formats loaded, initWidgets and refreshView
 * run in that order, and initialized set. When a file is selected in a list box from
 * createListBoxWidget, refreshPlayer builds a new JWPlayerWidget from the two maps and swaps it
 * into mainContainer. When VLC is available it also hands the new player and the clip duration,
 * read from asset metadata, to videoControls.
 */
package com.sysavio.cms.portal.content.client.title.view.videoplayer;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.ui.ListBox;
import com.sysavio.cms.portal.content.client.title.model.UIVideoPlayer;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIComplexField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UITimeField;
import com.sysavio.cms.portal.content.client.title.service.IVideoPlayerService;
import com.sysavio.cms.portal.content.client.title.service.IVideoPlayerServiceAsync;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetPanel;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Base Class that provides common methods for derived video players and complex assets.
 */
public abstract class VideoPanel extends SimpleContainer {

	protected VerticalContainer mainContainer;
	protected AssetPanel assetPanel;
	protected AssetTree.AssetInfo assetInfo;
	protected TitleView titleView;

	protected JWPlayerWidget playerWidget;
	protected ListBox  fileListBox;
	protected VideoFfwdAndAudioControlPanel videoControls;
	
	/**
	 * Clip length in whole seconds, overwritten by each getDuration call and read by
	 * getPlayerPosition.
	 */
	protected int duration = 0;

	/**
	 * Both maps are replaced by the server response, and createPlayerWidget then writes "file" and
	 * "autostart" into them, so those entries carry over from one player to the next.
	 */
	protected Map<String, String> basicVars = new HashMap<String, String>();
	protected Map<String, String> flashVars = new HashMap<String, String>();
	/**
	 * Stays false if the settings call fails, because only the success path sets it.
	 */
	protected boolean initialized = false;

	protected static final String FILE_URI_XPATH = "/Fields/Locator/Uri";
	protected static final String FILE_ENCODEFORMAT_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeFormat]/@value";
	protected static final String FILE_FILETYPE_XPATH = "/Fields/Locator/Description/Text";
	protected static final String FILE_TYPE_HISTORICAL = "HISTORICAL";

	protected static final DateTimeFormat FRAME_TIME_DATE_FORMAT = DateTimeFormat
		.getFormat("HH:mm:ss.SSS");

	protected IVideoPlayerServiceAsync videoPlayerService = (IVideoPlayerServiceAsync) GWT
		.create(IVideoPlayerService.class);
	
	/**
	 * Messages resource.
	 */
	protected TitleViewMessages messages = (TitleViewMessages) GWT.create(TitleViewMessages.class);

	/**
	 * Used to initialize settings and retrieve
	 * player parameters from the server for use by the Player Widget.
	 */
	void initialize() {
		fetchPlayerParameters();
	}

	/**
	 * Make a server call to retrieve the Player Parameters used by the Player Widget.
	 */
	void fetchPlayerParameters() {			
		final BusyIndicator busyIndicator = new BusyIndicator();
		busyIndicator.center();

		// The maps must be assigned before loadPlayableFormats and initWidgets, since both use
		// them. On failure only the busy indicator is hidden, so no widgets are built.
		videoPlayerService.getSettings(new NeptuneAsyncCallback<UIVideoPlayer>() {
			@Override
			public void onNeptuneSuccess(UIVideoPlayer confSettings) {
				busyIndicator.hide();
				basicVars = confSettings.getBasicVars();
				flashVars = confSettings.getFlashVars();
				
				JWPlayerWidget.loadPlayableFormats(basicVars);

				//then configure the rest of the widgets using created flashVars and basicVars
				initWidgets();
				refreshView();
				initialized = true;
			}

			public void onNeptuneFailure(Throwable caught) {
				busyIndicator.hide();
			}
		});	
	}
	
	/**
	 *  Initialize the widgets for this view.
	 */
	abstract void initWidgets();
	
	/**
	 * Should be called when the selected title Asset changes.
	 */
	abstract void refreshView();
	
	/**
	 * Each item's value is a file URI, which is handed to refreshPlayer. An index of -1 means
	 * nothing is selected and is ignored.
	 */
	protected ListBox createListBoxWidget() {
		final ListBox listBox = new ListBox();
		listBox.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				int selectedIndex = listBox.getSelectedIndex();
				if(selectedIndex > -1)
					refreshPlayer(listBox.getValue(selectedIndex));
			}
		});
		return listBox;
	}
	
	protected JWPlayerWidget createPlayerWidget(String fileURI) {
		int width = 470;
		int height = 290;
		String confWidth = basicVars.get("width");
		String confHeight = basicVars.get("height");
		// Both width and height must be configured to override the 470x290 default; if only one is
		// set, both defaults are kept.
		if(confWidth != null && confHeight != null ) {
			width = Integer.parseInt(confWidth);
			height = Integer.parseInt(confHeight);
		}

		String minFlashVersionString = "9.0.124";
		if(basicVars.get("minflashversion") != null) {
			minFlashVersionString = basicVars.get("minflashversion");	
		}	

		// Set the player file parameter to the media URI
		if( fileURI != null ) {
			String streamer = "";
			// The streamer prefix goes only into the flash "file" entry: streamer "S/" and file
			// "a.mp4" give "S/a.mp4", while basicVars keeps "a.mp4".
			if((streamer = basicVars.get("streamer")) != null && streamer.length() > 0) {
				flashVars.put("file", streamer + fileURI);
			}else
				flashVars.put("file", fileURI);
			basicVars.put("file", fileURI);
		}
		// Panels never autostart playback.
		flashVars.put("autostart", "false");

		JWPlayerWidget player = newPlayerInstance(width, height, minFlashVersionString, flashVars, basicVars);
		return player;
	}
	
	/**
	 * Overridable factory that keeps player construction in one place.
	 */
	protected JWPlayerWidget newPlayerInstance(int width, int height, String flashVersionString, Map<String, String> flashVars, Map<String,String> basicVars) {
		return new JWPlayerWidget(width, height, flashVersionString, flashVars, basicVars);
	}
	
	void refreshPlayer(String fileURI){
		// With no player yet, the first one goes in at slot 1; each later player takes the slot of
		// the one it replaces.
		int index = 1;
		if(playerWidget != null)
		{
			index = mainContainer.getWidgetIndex(playerWidget);
			mainContainer.remove(playerWidget);
		}
		playerWidget = createPlayerWidget(fileURI);
		mainContainer.insert(playerWidget, index);
		
		// setPlayer attaches the controls to the new player and refreshes them
		if(JWPlayerWidget.isVLCAvailable()) {
			// getDuration also refreshes the duration field, and setPlayer then registers the
			// controls with the new player and resets them.
			videoControls.setDuration(getDuration());
			videoControls.setPlayer(playerWidget);
		}
	}
	
	/**
	 * 
	 * @return number of seconds in the duration of current asset.
	 */
	protected int getDuration() {
		UIAsset videoAsset = assetInfo.getAsset();
		// A LogicalClip has its duration read from its parent asset's metadata.
		if(videoAsset.getAssetType().equalsIgnoreCase("LogicalClip"))
			videoAsset = assetInfo.getAsset().getParentAsset();
		UIComplexField rootField = videoAsset.getRootField();
		// Reset first, so a missing Duration field or an empty value yields 0.
		duration = 0;
		if (rootField != null) {
			UIComplexField f = (UIComplexField)rootField.getChildren().getField("Duration");
			if (f != null) {
				UITimeField durationField = (UITimeField)f.getChildren().getField("Duration");			
				String strDur =  null;
				if (durationField != null) {
					if ((strDur  = durationField.getDisplayValue()) != null && !strDur.isEmpty()) {
						// The display value is read as hours, minutes and seconds: "01:02:03"
						// gives 3600 + 120 + 3 = 3723.
						String[] parts = strDur.split(":");
						duration += Integer.parseInt(parts[0]) * 60 * 60;
						duration += Integer.parseInt(parts[1]) * 60;
						duration += Integer.parseInt(parts[2]);
					}
				}
			}
		}
		return(duration);
		
	}

	
	
	protected String getPlayerPosition() {
		String timePosition = playerWidget.getPosition();
		
		if(playerWidget.isVLC()) {
			float val = Float.parseFloat(timePosition);
			// When VLC reports position 0 and the duration is known, the position is computed as
			// duration times getVLCPos(): 120 times 0.25 gives "30.0".
			if(val == 0 && duration != 0)
				timePosition = String.valueOf(duration * playerWidget.getVLCPos());
		}
		
		return timePosition;
	}
	
	/**
	 * @param timeLinePosition is a String variable in the format as in XX.YYZ where "XX" is integer seconds and "YY" is 
	 *                         an integer for milliseconds and "Z" is one digit integer to approximate milliseconds. 
	 *                         "HH:MM:SS.MMM" is being returned by this method
	 * @return current time position in (hours:minutes:seconds.milliseconds)
	 */
	public String getElapsedTimeHoursMinutesSecondsString(String timeLinePosition) {
	  // Seconds are turned into milliseconds and added to a midnight parsed with the same format:
	  // "75.5" becomes 75500 ms and then "00:01:15.500". A position of 24 hours or more wraps past
	  // midnight.
	  float val = Float.parseFloat(timeLinePosition);
	  long posTimeInMilliseconds = (long)(val * 1000 );
	  Date frameDate = FRAME_TIME_DATE_FORMAT.parse("00:00:00.000");
	  frameDate.setTime(frameDate.getTime() + posTimeInMilliseconds);
	  String posTimeString = FRAME_TIME_DATE_FORMAT.format(frameDate);

	  return posTimeString;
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
