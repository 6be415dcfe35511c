/*
 * Loads the video player settings from the server once and answers player questions from that
 * stored map: which formats can play, the player size, the download URL with its access token, and
 * whether to use VLC or the HTML5 player. init starts an asynchronous settings request and shows a
 * busy indicator until its callback either stores the map or shows an alert. Every other lookup
 * reads the static map, so it can only be used after that callback has stored it.
 * VideoPlayerWidgetFactory reads the width, the height and the player choice from here.
 */
package com.sysavio.cms.portal.content.client.title.view.videoplayer;

import com.google.gwt.core.client.GWT;
import com.google.gwt.http.client.URL;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.model.UIVideoPlayer;
import com.sysavio.cms.portal.content.client.title.service.IVideoPlayerService;
import com.sysavio.cms.portal.content.client.title.service.IVideoPlayerServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;

import java.util.Map;

/**
 * VideoPlayerHelper
 * 
 */
public class VideoPlayerHelper {
    public static final  int         DEFAULT_WIDTH                  = 470;
    public static final  int         DEFAULT_HEIGHT                 = 290;
    public static final  String      PX                             = "px";
    public static final  String      VAR_WIDTH                      = "width";
    public static final  String      VAR_HEIGHT                     = "height";
    /**
     * Settings key whose value, when present, is the base put in front of the encoded file path in
     * getVideoUrl; the base is used exactly as given, so it must end with its own slash.
     */
    public static final String DOWNLOAD_SERVER = "progressiveDwnldServer";
    /**
     * Fallback base used when the settings have no download server entry.
     */
    public static final String DEFAULT_DOWNLOAD_SERVER = "http://video-server.example:8081/";
    /**
     * Serves both as the settings key that holds the token and as the query parameter name in the
     * video URL.
     */
    public static final String ACCESS_TOKEN = "access_token";
    public static final  String      AUTOSTART                      = "autostart";
    /**
     * Settings keys whose values are single strings listing formats; lookups test them with
     * String.contains.
     */
    public static final  String      SUPPORT_FORMAT                 = "supportedformats";
    public static final  String      VLC_SUPPORT_FORMAT             = "extraVlcSupportedFormats";
    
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

    /**
     * Fixed element id written into every video tag that constructHTMLVideo builds.
     */
    public static final String HTML_PLAYER_ID="html_video_player";
    public static final String VLC_PLAYER_ID="vlc_video_player";
    public static final String VLC_PLUGIN_ID="vlc_plugin";
    public static final String FILE_TYPE_MP4="mp4";
    
    private static final String      FILE_URL_COLUMN_TITLE          = "File URI";
    private static final String      FILE_URL_DELIMITER             = "/";
    
    private static int count = 0;

    private static VideoPlayerHelper instance;

    /**
     * Shared settings, null until init's success callback stores the server map.
     */
    private static Map<String, String> configMap;

    private VideoPlayerHelper() {

    }

    /**
     * Initial the helper
     */
    public static void init() {
        // Once a map is stored, later calls do nothing; while it is still null, for example after
        // a failed request, each call sends a new request.
        if (configMap == null) {
            final BusyIndicator indicator =  new BusyIndicator();
            indicator.center();
            IVideoPlayerServiceAsync videoPlayerService = GWT.create(IVideoPlayerService.class);
            // The response arrives asynchronously, so init returns before the map is set.
            videoPlayerService.getSettings(new NeptuneAsyncCallback<UIVideoPlayer>() {
                
                @Override
                public void onNeptuneSuccess(UIVideoPlayer confSettings) {
                    setConfigMap(confSettings.getBasicVars());
                    indicator.hide();
                }
                
                @Override
                public void onNeptuneFailure(Throwable caught) {
                    // The map stays null here, so lookups still cannot run until a later init
                    // succeeds.
                    handleGetVideoSettingsFailure();
                    indicator.hide();
                }
            });
        }
    }

    /**
     * Check whether given file type is support
     *
     * @param fileType
     */
    public static boolean isPlayable(String fileType) {
        // Substring test on the configured list: with a list of "mp4,webm", the type "mp4"
        // matches. Formats that only VLC can play count only when the page reports that VLC is
        // installed.
        if(getConfigMap().get(SUPPORT_FORMAT).contains(fileType)){
            return true;
        }else {
            if(isVLCInstalled() && getConfigMap().get(VLC_SUPPORT_FORMAT).contains(fileType)){
                return true;
            }
            return false;
        }
    }

    /**
     * Return an absoulte path of the video file
     *
     * @param videoFile Needed to be play
     * @return String
     */
    public static String getVideoUrl(String videoFile) {
        StringBuilder sb = new StringBuilder();
        // Each slash-separated segment is encoded on its own so the slashes survive: "my clips/a
        // b.mp4" becomes "my%20clips/a%20b.mp4".
        String[] pathArr = videoFile.split(FILE_URL_DELIMITER);
        StringBuilder pathBuilder = new StringBuilder();
        String delimiter = "";
        for (String path : pathArr) {
            pathBuilder.append(delimiter).append(URL.encodePathSegment(path));
            delimiter = FILE_URL_DELIMITER;
        }
        String server = getConfigMap().get(DOWNLOAD_SERVER);   
        String authToken = getConfigMap().get(ACCESS_TOKEN);
        // The result is base + encoded path + "?access_token=" + encoded token; with no token the
        // parameter is still present but empty.
        sb.append(server != null ? server : DEFAULT_DOWNLOAD_SERVER)
          .append(pathBuilder.toString())
          .append("?")
          .append(ACCESS_TOKEN)
          .append("=")
          .append(authToken == null ? "" : URL.encodeQueryString(authToken));        
        return sb.toString();
    }
    
    /**
     * Builds the tag as plain text: width 470, height 290 and autoStart true give a video tag with
     * width="470", height="290", id="html_video_player", controls and autoplay, plus one source.
     * Only the URL is HTML-escaped; the numbers are written as they are.
     */
    public static String constructHTMLVideo(String url, int width, int height, boolean autoStart) {
        StringBuilder content = new StringBuilder();
        content.append("<video width=\"").append(width)
                .append("\" height=\"").append(height)
                .append("\" id=\"").append(HTML_PLAYER_ID)
                .append("\"")
                .append(" controls ");
        
        if (autoStart) {
            content.append("autoplay");
        }
        content.append("><source src=\"")
                .append(SafeHtmlUtils.htmlEscape(url))

                .append("\">")
                .append("Your browser does not support HTML5 video</video>");

        return content.toString();
    }

    /**
     * Creates the tip icon for video file list
     *
     * @param message used as tool tip
     * @return Widget
     */
    public static Widget constructVideoTipImage(String message) {
        HTML videoTipLabel = new HTML();
        // Use HTML tags to render the widgets
        StringBuilder sb = new StringBuilder();
        // The message is HTML-escaped before it goes into the single-quoted title attribute, where
        // it shows as the image tooltip.
        sb.append("<div class='gwt-Label content-AssetContentTable-header-text'><span>").append(FILE_URL_COLUMN_TITLE).append("<span/><span><img src='cms_contentmgmt_ui/resources/images/information_black_16px.svg' class='gwt-Image' style='margin-left:10px;'title='")
                .append(SafeHtmlUtils.htmlEscape(message))
                .append("'/></span>");
                
        videoTipLabel.setHTML(sb.toString());
        return videoTipLabel;
    }

    /**
     * Get player's width or default width
     *
     * @return int
     */
    public static int getWidth() {
        // Falls back to 470 only when the key is absent; a present but non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        return !getConfigMap().containsKey(VAR_WIDTH) ? DEFAULT_WIDTH : Integer.valueOf(getConfigMap().get(VAR_WIDTH));
    }

    /**
     * Get player's height or default height
     *
     * @return int
     */
    public static int getHeight() {
        // Same rule as getWidth, with 290 as the default.
        return !getConfigMap().containsKey(VAR_HEIGHT) ? DEFAULT_HEIGHT : Integer.valueOf(getConfigMap().get(VAR_HEIGHT));
    }
    

    /**
     * get formats supported by the HTML5 player
     * @return
     */
    public static String getSupportFormat() {
        return getConfigMap().get(SUPPORT_FORMAT);
    }
    
    /**
     * get extra formats supported by the VLC player
     * @return
     */
    public static String getVLCSupportFormat() {
        return getConfigMap().get(VLC_SUPPORT_FORMAT);
    }

    public static Map<String, String> getConfigMap() {
        return configMap;
    }

    public static void setConfigMap(Map<String, String> configMap) {
        VideoPlayerHelper.configMap = configMap;
    }

    protected static native boolean isIE() /*-{
        return (navigator.appName == "Microsoft Internet Explorer");
    }-*/;
    
   /**
    * Calls an isVLCInstalled function that the host page must define on its window; any truthy
    * result counts as installed.
    */
   public static native boolean isVLCInstalled() /*-{
        if ($wnd.isVLCInstalled()) {
            return true;
        }
        
        return false;
    }-*/;

    public static void handleGetVideoSettingsFailure() {
        Window.alert("Fail to get video player setting from background.");        
    }
    
    /*
     * This method is to check if use HTML5 or VLC player 
     */
    public static boolean shouldUseVLCPlayer(String fileType) {
        // VLC is chosen only when it is installed and the type is not in the HTML5 list; the VLC
        // format list is not checked here. With VLC installed, an HTML5 list of "mp4" and the type
        // "avi" give true.
        if (!isVLCInstalled()) {
            return false;
        }

        if (VideoPlayerHelper.getSupportFormat().contains(fileType)){
            //high priority to the HTML5 player
            return false;
        }
        
        return true;
    }
}
