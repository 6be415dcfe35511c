package com.sysavio.cms.portal.content.client.title.view.videoplayer;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArrayString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.rmalinowski.gwt2swf.client.ui.SWFSettings;
import pl.rmalinowski.gwt2swf.client.ui.SWFWidget;
import pl.rmalinowski.gwt2swf.client.utils.PlayerVersion;

public class JWPlayerWidget extends SWFWidget {
	
	
	protected static Map<String, JWPlayerWidget> players = new HashMap<String, JWPlayerWidget>();
	
	private String playerId;
	private String curPosition;

	/** true when this player plays its file through the VLC browser plugin instead of Flash */
	private boolean vlc;
	/** the media URL the VLC plugin plays */
	private String vlcTarget;
	private int vlcWidth;
	private int vlcHeight;
	/** playback rate steps above normal speed while fast forwarding */
	private int ffSteps = 0;
	/** last state the VLC plugin reported */
	private String vlcState = STATE_IDLE;
	private final List<VideoFfwdAndAudioControlPanel> vlcCallbackHandlers = new ArrayList<VideoFfwdAndAudioControlPanel>();

	/** fastest fast forward rate, as a multiple of normal speed */
	public static final int MAX_FF_RATE = 8;
	

	
	public static final String DEFAULT_SWF_FILE = "player-5.2.1151.swf";
	public static final String DEFAULT_MIN_FLASH_VERSION = "9,0,124";
	public static final int DEFAULT_WIDTH = 470;
	public static final int DEFAULT_HEIGHT = 290;
	
	public static final String VAR_SUPPORTED_FORMATS = "supportedformats";
	public static final String VAR_WIDTH = "width";
	public static final String VAR_HEIGHT = "height";
	public static final String VAR_SWFFILE = "swffile";
	public static final String VAR_MINFLASHVERSION = "minflashversion";

	public static final String FLASH_VAR_TYPE = "type";
	public static final String FLASH_VAR_STREAMER = "streamer";
	public static final String FLASH_VAR_FILE = "file";

	
	public static final String FLASH_VAR_AUTOSTART = "autostart";
	public static final String FLASH_VAR_STRETCHING = "stretching";	
	public static final String FLASH_VAR_FRONT_COLOR = "frontcolor";
	public static final String FLASH_VAR_BACK_COLOR = "backcolor";
	public static final String FLASH_VAR_LIGHT_COLOR = "lightcolor";
	
	
	public static final String PARAM_VAR_ALLOWFULLSCREEN = "allowfullscreen";
	public static final String PARAM_VAR_ALLOWSCRIPTACCESS = "allowscriptaccess";
	public static final String PARAM_VAR_VMODE = "wmode";
	
	public static final String STATE_PAUSED = "PAUSED";
	public static final String STATE_PLAYING = "PLAYING";
	public static final String STATE_BUFFERING = "BUFFERING";
	public static final String STATE_IDLE = "IDLE";
	
	static final List<String> playableFormats = new ArrayList<String>();
	
	static {
		// The window-level callbacks are exported when the class is first initialized, before any
		// player can call them.
		exportCallbackMethods();
	}

	/**
	 * Loads the comma separated list of playable formats from the given variables
	 * @param basicVars
	 */
	public static void loadPlayableFormats(Map<String, String> basicVars) {
		// The list is cleared first, so each call replaces the formats. If the key is missing, the
		// list stays empty and isPlayableFormatsLoaded returns false.
		playableFormats.clear();
		String varString = basicVars.get(VAR_SUPPORTED_FORMATS);
		if (varString != null) {
			// Entries are stored exactly as given, and isPlayable lowercases and trims only its
			// argument. List entries must therefore be lowercase with no spaces, e.g. "mp4,flv".
			String[] encodeFormats = varString.split(",");
			for (String format : encodeFormats) {
				playableFormats.add(format);
			}
		}

	}
	
	
	public static boolean isPlayableFormatsLoaded() {
		if (playableFormats.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean isPlayable(String fileEncodeFormat) {
		// A null argument throws a NullPointerException.
		if (playableFormats.contains(fileEncodeFormat.trim().toLowerCase())) {
			return true;
		} else {
			return false;
		}
		
	}

	
	public static native void exportCallbackMethods()
	/*-{
		$wnd.playerReady = function (object) {
			@com.sysavio.cms.portal.content.client.title.view.videoplayer.JWPlayerWidget::playerReady(Lcom/google/gwt/core/client/JavaScriptObject;)(object);
			}
			
		$wnd.onPositionChanged = function (object) {
			@com.sysavio.cms.portal.content.client.title.view.videoplayer.JWPlayerWidget::onPositionChanged(Lcom/google/gwt/core/client/JavaScriptObject;)(object);
			}
		$wnd.onStateChanged = function (object) {
			@com.sysavio.cms.portal.content.client.title.view.videoplayer.JWPlayerWidget::onStateChanged(Lcom/google/gwt/core/client/JavaScriptObject;)(object);
			}
	}-*/;
	
	/**
	 * This is the default callback if we wanted to get notified when the JW player is alive
	 * @param jsObject
	 */
	public static void playerReady(JavaScriptObject jsObject) {
		_playerReady(jsObject);
	}
	
	/**
	 * This is the default callback if we wanted to get notified when the player position changes
	 * @param jObject
	 */
	private static void onPositionChanged(JavaScriptObject jObject) {
		JsArrayString arr = _onPositionChanged(jObject);
		// The array holds the player id and then the position. The id must match the registry key
		// set in onLoad.
		JWPlayerWidget player = players.get(arr.get(0));
		player.setPosition(arr.get(1));
	}
	
	public static void onStateChanged(JavaScriptObject jObject) {
		JsArrayString arr = _onStateChanged(jObject);
		JWPlayerWidget player = players.get(arr.get(0));
		// The array holds the player id, the old state and then the new state.
		player.handleStateChanged(arr.get(1), arr.get(2));
	}
	
	public static native String _playerReady(JavaScriptObject jsObject) 
	/*-{
	
		var object = jsObject;
		return "Player " + object.id + " in state " + object.data;
				
		
	}-*/;

	
	public static native JsArrayString _onPositionChanged(JavaScriptObject jsObject)
	/*-{
	var object = jsObject;
	var player = $wnd.playerInstance['JW' + object.id];
	var pos = player.dockProxy.getPositions();
	var arr = new Array();
	arr[0] = object.id;
	arr[1] = typeof pos.position != 'undefined'?pos.position:'0';
	
	return arr;
	
	}-*/;

	
	
	/**
	 * Packs the id, the old state and the new state, in that order, for onStateChanged. A missing
	 * state becomes IDLE.
	 */
	public static native JsArrayString _onStateChanged(JavaScriptObject jsObject)
	/*-{
	var object = jsObject;
	var player = $wnd.playerInstance['JW' + object.id];
	var arr = new Array();
	arr[0] = object.id;
	arr[1] = typeof object.oldstate != 'undefined'?object.oldstate:'IDLE';
	arr[2] = typeof object.newstate != 'undefined'?object.newstate:'IDLE';
	return arr;
	}-*/;
	

	
	private static native String _getState(String id)
	/*-{
	var player = $wnd.playerInstance['JW' + id];
	return player.getState();
	
	}-*/;
	
	/**
	 * Always starts the new file at position 0.
	 */
	private static native void _load (String id, String flashVarString)
	/*-{
			
		var player = $wnd.playerInstance['JW' + id];
		player.dockProxy.loadFile(
			{
				file: flashVarString,
				start:0,
				startparam: 'starttime'
			}
		);
		
	}-*/;

	
	private static native void _stop(String id) 
	/*-{
	var player = $wnd.playerInstance['JW' + id];
	
		player.dockProxy.stop();
	}-*/;
	
	public static JWPlayerWidget getInstance(String id) {
		return players.get(id);
	}
	
	public static void setPosition(String id, String position) {
		getInstance(id).setPosition(position);
	}
	
	
	
	public static SWFSettings getSWFSettings(String flashVersionString) {
		SWFSettings swfSettings = new SWFSettings();
		PlayerVersion minPlayerVersion = null;
		// With a null version string no minimum player version is set. With fewer than three
		// comma-separated parts, DEFAULT_MIN_FLASH_VERSION is used instead. For example, "9,0"
		// gives 9,0,124.
		if (flashVersionString != null) {
			String[] vers = flashVersionString.split(",");
			if (vers.length > 2) {
				// A non-numeric part throws NumberFormatException from Integer.parseInt.
				minPlayerVersion = new PlayerVersion(
						Integer.parseInt(vers[0]),
						Integer.parseInt(vers[1]),
						Integer.parseInt(vers[2]));
				
				swfSettings.setMinPlayerVersion(minPlayerVersion);
			} else {
				vers = JWPlayerWidget.DEFAULT_MIN_FLASH_VERSION.split(",");
				minPlayerVersion = new PlayerVersion(
						Integer.parseInt(vers[0]),
						Integer.parseInt(vers[1]),
						Integer.parseInt(vers[2]));
				swfSettings.setMinPlayerVersion(minPlayerVersion);
			}
		}
		
		return swfSettings;
	}
	
	
	
	
	public JWPlayerWidget (int width, int height, String swfFile, String flashVersionString, Map<String, String> flashVars, Map<String, String> paramVars) {
		super("cms_contentmgmt_ui/swfs/" + swfFile, 
			width, 
			height, 
			getSWFSettings(flashVersionString));
		initialize(flashVars, paramVars);
	}
	
	/**
	 * Player for the file in basicVars: its SWF file is basicVars' swffile (else the default one).
	 * When the browser has the VLC plugin and the file's format is one of basicVars'
	 * extraVlcSupportedFormats that Flash does not play, the VLC plugin plays the file instead.
	 */
	public JWPlayerWidget(int width, int height, String flashVersionString, Map<String, String> flashVars, Map<String, String> basicVars) {
		this(width, height, basicVars.get(VAR_SWFFILE) != null ? basicVars.get(VAR_SWFFILE) : DEFAULT_SWF_FILE,
				flashVersionString, flashVars, new HashMap<String, String>());
		String file = basicVars.get(FLASH_VAR_FILE);
		String vlcFormats = basicVars.get(VideoPlayerHelper.VLC_SUPPORT_FORMAT);
		if (file != null && file.lastIndexOf('.') > -1 && vlcFormats != null && isVLCAvailable()) {
			String format = file.substring(file.lastIndexOf('.') + 1).trim().toLowerCase();
			String flashFormats = basicVars.get(VAR_SUPPORTED_FORMATS);
			boolean flashPlays = flashFormats != null && java.util.Arrays.asList(flashFormats.toLowerCase().split(",")).contains(format);
			if (!flashPlays && java.util.Arrays.asList(vlcFormats.toLowerCase().split(",")).contains(format)) {
				vlc = true;
				vlcTarget = flashVars.get(FLASH_VAR_FILE);
				vlcWidth = width;
				vlcHeight = height;
			}
		}
	}

	/**
	 * @return true when the browser has the VLC plugin (the host page's isVLCInstalled)
	 */
	public static boolean isVLCAvailable() {
		try {
			return VideoPlayerHelper.isVLCInstalled();
		} catch (Exception e) {
			return false;
		}
	}

	public JWPlayerWidget(Map<String, String> flashVars, Map<String, String> paramVars) {
		super ("cms_contentmgmt_ui/swfs/" + DEFAULT_SWF_FILE, 
				DEFAULT_WIDTH, 
				DEFAULT_HEIGHT,
				getSWFSettings(DEFAULT_MIN_FLASH_VERSION));
		initialize(flashVars, paramVars);
	}
	
	private void initialize(Map<String, String> flashVars, Map<String, String> paramVars) {
		
		// Caller values go in first, and each default below is added only when its key is missing
		// or maps to null.
		Object[] keys = flashVars.keySet().toArray();
		for (int i=0; i<keys.length; i++) {
			this.addFlashVar((String) keys[i], flashVars.get(keys[i]));
		}
		// Neither streamer nor type gives type "http". A streamer without a type gives "rtmp". An
		// explicit type is never overridden.
		if (flashVars.get(FLASH_VAR_STREAMER) == null && flashVars.get(FLASH_VAR_TYPE) == null) {
			this.addFlashVar(FLASH_VAR_TYPE, "http");
		} else if (flashVars.get(FLASH_VAR_TYPE) == null) {
			this.addFlashVar(FLASH_VAR_TYPE, "rtmp");
		}
		if (flashVars.get(FLASH_VAR_AUTOSTART) == null) {
			this.addFlashVar(FLASH_VAR_AUTOSTART, "false");
		}
		if (flashVars.get(FLASH_VAR_STRETCHING) == null) {
			this.addFlashVar(FLASH_VAR_STRETCHING, "fill");
		}
		
		if (flashVars.get(FLASH_VAR_FRONT_COLOR) == null) {
			this.addFlashVar(FLASH_VAR_FRONT_COLOR, "86C29D");
		}
		if (flashVars.get(FLASH_VAR_BACK_COLOR) == null) {
			this.addFlashVar(FLASH_VAR_BACK_COLOR, "003367");
		}
		if (flashVars.get(FLASH_VAR_LIGHT_COLOR) == null) {
			this.addFlashVar(FLASH_VAR_LIGHT_COLOR, "C286BA");
		}
		
		keys = paramVars.keySet().toArray();
		for (int i=0; i<keys.length; i++) {
			this.addParam((String) keys[i], paramVars.get(keys[i]));
		}
		
		if (paramVars.get(PARAM_VAR_ALLOWFULLSCREEN) == null) {
			this.addParam(PARAM_VAR_ALLOWFULLSCREEN, "false");
		}
		if (paramVars.get(PARAM_VAR_ALLOWSCRIPTACCESS) == null) {
			this.addParam(PARAM_VAR_ALLOWSCRIPTACCESS, "always");
		}
		if (paramVars.get(PARAM_VAR_VMODE) == null) {
			this.addParam(PARAM_VAR_VMODE, "opaque");
		}
		
		

	}
	
	/**
	 * JW player needs to have an element id set so that it can be referred locally
	 * and we also need this for management. So we make sure that the player id is set when
	 * a new instance is created.
	 * 
	 */
	@Override
	protected void onLoad() {
		// The id and name attributes are added before super.onLoad(), and the widget is registered
		// only after it. Callbacks find this widget through the same "JW_" id.
		this.playerId = "JW_" + this.getSwfId();
		this.addAttribute("id", this.playerId);
		this.addAttribute("name", this.playerId);
		super.onLoad();
		players.put(this.playerId, this);
		if (vlc) {
			// the VLC plugin replaces the Flash object under the same id
			getElement().setInnerHTML("<embed id=\"" + this.playerId + "\" type=\"application/x-vlc-plugin\""
					+ " pluginspage=\"http://www.videolan.org\" autoplay=\"false\" width=\"" + vlcWidth
					+ "\" height=\"" + vlcHeight + "\" target=\""
					+ com.google.gwt.safehtml.shared.SafeHtmlUtils.htmlEscape(vlcTarget == null ? "" : vlcTarget) + "\"/>");
			_vlcRegisterEvents(this.playerId, this);
		}
	}

	public boolean isVLC() {
		return vlc;
	}

	/**
	 * The given panel is told of the VLC player's state changes (PLAYING, PAUSED, ENDED).
	 */
	public void addVlcCallbackHandler(VideoFfwdAndAudioControlPanel handler) {
		if (!vlcCallbackHandlers.contains(handler)) {
			vlcCallbackHandlers.add(handler);
		}
	}

	/** called by the VLC plugin's events */
	private void onVlcStateChanged(String newState) {
		String oldState = vlcState;
		vlcState = "ENDED".equals(newState) ? STATE_IDLE : newState;
		handleStateChanged(oldState, vlcState);
		for (VideoFfwdAndAudioControlPanel handler : new ArrayList<VideoFfwdAndAudioControlPanel>(vlcCallbackHandlers)) {
			handler.updateVideoFFControls(newState);
			if (!"ENDED".equals(newState)) {
				handler.updateVideoOptions();
			}
		}
	}

	/**
	 * @return the VLC playback position as a fraction of the clip, 0 to 1
	 */
	public float getVLCPos() {
		return (float) _vlcPosition(this.playerId);
	}

	/** back to normal speed */
	public void selectPlay() {
		ffSteps = 0;
		_vlcSetRate(this.playerId, 1);
	}

	/**
	 * Steps fast forward up by one rate, from 2 up to MAX_FF_RATE and then back to 2.
	 * @return the steps above normal speed now in force (the rate minus one)
	 */
	public int ff() {
		ffSteps = (ffSteps + 1 >= MAX_FF_RATE) ? 1 : ffSteps + 1;
		_vlcSetRate(this.playerId, ffSteps + 1);
		return ffSteps;
	}

	/** index 0 is VLC's "disabled" track, which mutes the audio */
	public void selectAudioTrack(int index) {
		_vlcSetAudioTrack(this.playerId, index);
	}

	public List<String> getAudioTracks() {
		List<String> tracks = new ArrayList<String>();
		JsArrayString arr = _vlcAudioTracks(this.playerId);
		for (int i = 0; i < arr.length(); i++) {
			tracks.add(arr.get(i));
		}
		return tracks;
	}

	public boolean getMute() {
		return _vlcMute(this.playerId);
	}

	public int getPlayingTrack() {
		return _vlcAudioTrack(this.playerId);
	}

	/** stops the VLC player and returns it to normal speed */
	public void reset() {
		ffSteps = 0;
		_vlcReset(this.playerId);
	}

	private static native void _vlcRegisterEvents(String id, JWPlayerWidget widget) /*-{
		var vlc = $doc.getElementById(id);
		if (!vlc || !vlc.addEventListener) return;
		var fire = function(state) {
			widget.@com.sysavio.cms.portal.content.client.title.view.videoplayer.JWPlayerWidget::onVlcStateChanged(Ljava/lang/String;)(state);
		};
		vlc.addEventListener("MediaPlayerPlaying", function() { fire("PLAYING"); }, false);
		vlc.addEventListener("MediaPlayerPaused", function() { fire("PAUSED"); }, false);
		vlc.addEventListener("MediaPlayerEndReached", function() { fire("ENDED"); }, false);
	}-*/;

	private static native double _vlcPosition(String id) /*-{
		var vlc = $doc.getElementById(id);
		return (vlc && vlc.input) ? vlc.input.position : 0;
	}-*/;

	private static native double _vlcTime(String id) /*-{
		var vlc = $doc.getElementById(id);
		return (vlc && vlc.input) ? vlc.input.time / 1000 : 0;
	}-*/;

	private static native void _vlcSetRate(String id, double rate) /*-{
		var vlc = $doc.getElementById(id);
		if (vlc && vlc.input) vlc.input.rate = rate;
	}-*/;

	private static native void _vlcSetAudioTrack(String id, int index) /*-{
		var vlc = $doc.getElementById(id);
		if (vlc && vlc.audio) vlc.audio.track = index;
	}-*/;

	private static native JsArrayString _vlcAudioTracks(String id) /*-{
		var vlc = $doc.getElementById(id);
		var arr = new Array();
		if (vlc && vlc.audio) {
			for (var i = 0; i < vlc.audio.count; i++) arr.push(vlc.audio.description(i));
		}
		return arr;
	}-*/;

	private static native boolean _vlcMute(String id) /*-{
		var vlc = $doc.getElementById(id);
		return (vlc && vlc.audio) ? vlc.audio.mute : false;
	}-*/;

	private static native int _vlcAudioTrack(String id) /*-{
		var vlc = $doc.getElementById(id);
		return (vlc && vlc.audio) ? vlc.audio.track : 0;
	}-*/;

	private static native void _vlcReset(String id) /*-{
		var vlc = $doc.getElementById(id);
		if (vlc && vlc.playlist) vlc.playlist.stop();
		if (vlc && vlc.input) vlc.input.rate = 1;
	}-*/;
	
	
	public void close() {
		
		try {
			// Any exception from the stop call is ignored, so close does not throw when the native
			// player is absent.
			JWPlayerWidget._stop(this.playerId);
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onUnload() {
		// The widget is removed from the registry before the player is stopped.
		players.remove(this.playerId);
		this.close();
		super.onUnload();
	}
	
	public void addAttribute(String attributeName, String attributeValue) {
		this.getAttributes().put(attributeName, attributeValue);
	}
	
	public void setPosition(String pos) {
		this.curPosition = pos;
	}
	
	public String getPosition() {
		if (vlc) {
			return String.valueOf(_vlcTime(this.playerId));
		}
		return this.curPosition;
	}
	
	/**
	 * Does nothing here; subclasses override it to react to player state changes.
	 */
	public void handleStateChanged(String oldState, String newState) {
	}
	
	public String getState() {
		return JWPlayerWidget._getState(this.playerId);
	}
	
	/**
	 * Loads the given file into the player
	 * @param flashVarString
	 */
	public void reLoad(String flashVarString) {
		JWPlayerWidget._load(this.playerId, flashVarString);
	}
}
