package com.sysavio.cms.portal.content.client.title.view.videoplayer;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.I18nContentConstants;
import com.sysavio.cms.portal.content.client.i18n.I18nContentMessages;
import com.sysavio.cms.portal.content.client.title.model.UIVideoPlayer;
import com.sysavio.cms.portal.content.client.title.service.IVideoPlayerService;
import com.sysavio.cms.portal.content.client.title.service.IVideoPlayerServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.TipWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

import java.util.Map;

/**
 * Static holder for the player settings fetched from the server, plus browser checks and HTML
 * builders. The getters read configMap and assume init has already filled it.
 */
public class VideoPlayerHelper {

    // default player settings related constants.
    public static final int DEFAULT_WIDTH = 470;
    public static final int DEFAULT_HEIGHT = 290;
    public static final String PX = "px";

    // var names
    public static final String VAR_WIDTH = "width";
    public static final String VAR_HEIGHT = "height";
    public static final String DOWNLOAD_SERVER = "contentServerURL";
    public static final String AUTOSTART = "autostart";
    public static final String SUPPORT_FORMAT = "supportedformats";
    public static final String VLC_SUPPORT_FORMAT = "extraVlcSupportedFormats";

    public static final String STATE_PAUSED = "PAUSED";
    public static final String STATE_PLAYING = "PLAYING";
    public static final String STATE_BUFFERING = "BUFFERING";
    public static final String STATE_IDLE = "IDLE";
    public static final String STATE_ENDED = "ENDED";
    public static final String STATE_LOADED = "LOADED";
    public static final String STATE_ERROR = "ERROR";
    public static final String STATE_STALL = "STALLED";
    public static final String STATE_SEEKING = "SEEKING";
    public static final String STATE_SEEKED = "SEEKED";
    public static final String STATE_CANPLAY = "CANPLAY";
    
    // player id
    public static final String HTML_PLAYER_ID = "html_video_player";
    public static final String VLC_PLAYER_ID = "vlc_video_player";
    public static final String VLC_PLUGIN_ID = "vlc_plugin";
    
    public static final String FILE_TYPE_MP4 = "mp4";

    private static final I18nContentMessages MESSAGES = new I18nContentMessages();
    private static final I18nContentConstants CONSTANTS = new I18nContentConstants();

    private static int count = 0;

    private static VideoPlayerHelper instance;

    private static Map<String, String> configMap;

    private VideoPlayerHelper() {}

    /**
     * if the settings have not been loaded yet, an async call is sent to the server side to get
     * all video player settings.
     */
    public static void init() {
        // Fetches only while no settings are held. Calls made before the reply arrives each send a
        // request. After a failure configMap stays null, so the next init tries again. The busy
        // indicator is hidden on either outcome.
        if (configMap == null) {
            final BusyIndicator indicator = new BusyIndicator();
            indicator.center();
            
            IVideoPlayerServiceAsync videoPlayerService = (IVideoPlayerServiceAsync)GWT
                    .create(IVideoPlayerService.class);
            videoPlayerService.getSettings(new NeptuneAsyncCallback<UIVideoPlayer>() {
                @Override
                public void onNeptuneSuccess(UIVideoPlayer confSettings) {

                    setConfigMap(confSettings.getBasicVars());
                    indicator.hide();
                }

                public void onNeptuneFailure(Throwable caught) {
                    handleGetVideoSettingsFailure();
                    indicator.hide();
                }
            });
        }
    }

    /**
     * check if the file type is playable.
     */
    public static boolean isPlayable(String fileType) {

        // Substring test against the configured format string. The VLC formats count only when the
        // VLC plugin is detected.
        if (configMap.get(SUPPORT_FORMAT).contains(fileType)) {
            return true;
        }
        if(isVLCInstalled()){
        	if(configMap.get(VLC_SUPPORT_FORMAT).contains(fileType)){
        		return true;
        	}
        }
        return false;
    }

    /**
     * Creates the HTML for the &lt;VIDEO&gt; tag
     * 
     * @return String of HTML
     */
    public static String constructHTMLVideo(String url, int width, int height,
            boolean autoStart) {

    	// With 470, 290 and autoStart the result is <video width="470" height="290"
    	// id="html_video_player" controls autoplay><source src="url">, then the not-supported
    	// message and </video>.
    	StringBuilder content = new StringBuilder();
    	content.append("<video width=\"").append(width).append("\"");
    	content.append(" height=\"").append(height);
    	content.append("\" id=\"").append(HTML_PLAYER_ID).append("\" controls ");
    	
        // autostart
        if (autoStart) {
        	content.append("autoplay");
        }
        
        content.append("><source src=\"").append(url).append("\">");
        // Not Support video
        content.append(MESSAGES.infoBrowserNotSupportHtml5Video()).append("</video>");

        return content.toString();
    }

    /**
     * Creates a Widget the consists of a label with the title: "File URL Column Name": and the tip
     * should be wrapped around this widget if necessary.
     */
    public static Widget constructVideoTipImage(String message) {
        HorizontalContainer hc = new HorizontalContainer();
        hc.setWidth("100%");
        hc.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

        LabelWidget label = new LabelWidget(CONSTANTS.fileUrlColumnName());

        label.addStyleName("content-AssetContentTable-header-text");
        
        // The alignment set just before each add applies to that cell: the label is aligned right
        // and the tip left.
        hc.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
        hc.add(label);
        
        TipWidget tipWidget = new TipWidget(message, message);
        hc.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
        hc.add(tipWidget);

        return hc;
    }

    // -- constant getters

    public static int getWidth() {
    	// With no width setting the default 470 is used. A value that is present must parse as an
    	// integer.
    	if(!configMap.containsKey(VAR_WIDTH)){
    		return DEFAULT_WIDTH;
    	}
        return Integer.valueOf(configMap.get(VAR_WIDTH));

    }



	public static int getHeight() {
		// With no height setting the default 290 is used.
		if(!configMap.containsKey(VAR_HEIGHT)){
    		return DEFAULT_HEIGHT;
    	}
		return Integer.valueOf(configMap.get(VAR_HEIGHT));
            
    }

	public static String getSupportFormat() {
		return configMap.get(SUPPORT_FORMAT);
	}

	public static String getVLCSupportFormat(){
		return configMap.get(VLC_SUPPORT_FORMAT);
	}
	
    public static Map<String, String> getConfigMap() {
        return configMap;
    }

    public static void setConfigMap(Map<String, String> configMap) {
        VideoPlayerHelper.configMap = configMap;
    }

    // ------------------ Browser specific function
    protected static native boolean isIE()
	/*-{
		return $wnd.navigator.appName == "Microsoft Internet Explorer";
	}-*/;

    /**
     * check whether VLC is installed in the local machine
     * return true if VLC VideoPlayer is installed.
     */
    public static native boolean isVLCInstalled()
	/*-{
	    try{
	    	// fails on FF, Safari, Opera, and Chrome without VLC plugin installed
	        var plugin = $wnd.document.createElement("object")
	    	plugin.innerHTML = "<object classid='clsid:9BE31822-FDAD-461B-AD51-BE1D1C159921' name='VLCPlugin'>";
	        return $wnd.VLCPlugin != null && $wnd.VLCPlugin != undefined && plugin.SetOnEvent != null; 
	    }catch (e) {
	    	//Safari on Mac fails here
	        return false;
	    }
	}-*/;

    /**
     * get the host name of the current page.
     * */
    public static native String getHostName()
	/*-{
		var hostName = $wnd.location.origin;
		if(hostName == null){
			hostName = $wnd.location.hostname + ":" + ($wnd.location.port ? $wnd.location.port: ($wnd.location.protocol=="http:" ? "80": "443"));
		}
		return hostName;
	}-*/;

    public static void handleGetVideoSettingsFailure() {
        Window.alert(MESSAGES.errorFailToGetVideoPlayerSetting());
    }

    /**
     * to determine whether VLC player should be used.
     * if file type is outside HTML player's support.
     * */
    public static boolean shouldUseVLCPlayer(String fileType){
    	
    	// VLC is chosen only when it is installed and the HTML player's formats do not contain the
    	// type.
    	if(isVLCInstalled()&&!(getSupportFormat().contains(fileType))){
    		return true;
    	}
    	return false;
    }
}
