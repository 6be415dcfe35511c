package com.sysavio.cms.portal.content.client.title.view.videoplayer;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Generic widget used by JWPlayerWidget to host a JW6 player or the VLC plugin
 *
 */
public class JW6Widget extends Widget {
    //This is the default information for JW6
    private static int count = 0;
    private static final String divPrefix = "jw6DivID_";
    private final String jw6DivId;
    private static final String idPrefix = "jw6ID_";
    private final String jw6Id;
    protected boolean useVlcPlugin = false;
    /**
     * Flash vars go straight to the JW6 setup call, while basic vars are only read here, for
     * example the file, download server and access token used by the VLC markup.
     */
    private final Map flashVars = new HashMap();
    private final Map basicVars = new HashMap();
    private boolean isJW6Injected = false;

    //JW6 Variables
    public static final String FLASH_VAR_FILE = "file";
    public static final String VAR_DWNLD_SRVR = "progressiveDwnldServer";

    public static final String DEFAULT_MIN_FLASH_VERSION = "9.0.124";
    private String minPlayerVersion = DEFAULT_MIN_FLASH_VERSION;

    public static final String DEFAULT_INNER_DIV_TEXT_FOR_FLASH_PLAYER_NOT_FOUND = "Here should be a swf movieclip. " +
            "You probably don't have FlashPlayer installed or have a PlayerVersion lower than ${flashPlayer.version}.";
    private String innerDivTextForFlashPlayerNotFound = DEFAULT_INNER_DIV_TEXT_FOR_FLASH_PLAYER_NOT_FOUND;
    private static final String httpStreamer = "http://streaming-host.example:8081/";

    /**
     * Use to convert a map into a JSObject
     * @param vars
     * @return the newly created JavaScript map encoded as a JSO
     */
    public static native JavaScriptObject convertMapToJSArray(Map<String,String> vars) /*-{
                                                                                       var newMap = new Object();
                                                                                       var keys = vars.@java.util.Map::keySet()().@java.util.Set::toArray()();
                                                                                       for(var i = 0; i < keys.length; i++){
                                                                                       newMap[keys[i]] = vars.@java.util.Map::get(Ljava/lang/Object;)(keys[i]);
                                                                                       }
                                                                                       return newMap;
                                                                                       }-*/;

    /**
     * Injects the JavaScript for JW6 into the UI
     * @param divId id of the div element to inject it into
     * @param vars a java.util.Map with the vars to use
     */
    protected native void injectJW6(String divId, Map vars)
    /*-{
     var config = {
                           flashplayer: "jwPlayer/jwplayer-6.4.1378/jwplayer.flash.swf",
                           html5player: "jwPlayer/jwplayer-6.4.1378/jwplayer.html5.swf",
                           stretching: "uniform",
                           events: { "onError":
                           function(e) {
                           console.log(e);
                           }
                           },
                           fullscreen: true

                           };
     var options = @com.sysavio.cms.portal.content.client.title.view.videoplayer.JW6Widget::convertMapToJSArray(Ljava/util/Map;)(vars);
     for(var key in options){
     config[key] = options[key];
     }
     $wnd.jwplayer(divId).setup(config);
     }-*/;

    /**
     * True only where an ActiveX VLC object can be created; where the constructor throws, the
     * catch leaves the result false.
     */
    protected static native boolean isVLCInstalled()
    /*-{
                                                       var ret = false;
                                                       try {
                                                       var axo = new ActiveXObject("VideoLAN.VLCPlugin.2");
                                                       ret = true;
                                                       } catch (e) {}
                                                       return ret;
                                                       }-*/;

    /**
     * Yields the Trident version as a number in a string, or "-1" when the user agent has no
     * Trident token; for example "Trident/7.0" gives "7".
     */
    protected static native String getIEVersion()
    /*-{
                                                    var rv = -1; // Return value assumes failure.
                                                    var ua = navigator.userAgent;
                                                    var re = new RegExp("Trident\/([0-9]{1,}[\.0-9]{0,})");
                                                    if (re.exec(ua) != null) {
                                                    rv = parseFloat(RegExp.$1);
                                                    }
                                                    return String(rv);
                                                    }-*/;

    protected static native boolean isIE()
    /*-{
                                                    var ua = navigator.userAgent;
                                                    if ( /msie/i.test(ua) || /Trident/i.test(ua)) {
                                                    return true;
                                                    }
                                                    return false;
                                                    }-*/;

    /**
     * Only a Trident browser runs the ActiveX probe, which decides; any other browser gets false.
     */
    public static boolean isVLCAvailable() {
        int ieVer = Integer.valueOf(JW6Widget.getIEVersion());

        if( ieVer != -1 ) {
            return JW6Widget.isVLCInstalled();
        }
        else {
            return false;
        }
    }

    /**
     * The no-argument constructor runs first so the ids and the div exist before the size is
     * applied.
     */
    public JW6Widget(final int width, final int height) {
        this();
        this.setPixelSize(width, height);
    }

    public JW6Widget(final String width, final String height) {
        this();
        this.setSize(width, height);
    }

    public JW6Widget() {
        // Each instance takes the current static count for both ids, so the outer div id and the
        // inner player id share one suffix, e.g. jw6DivID_3 and jw6ID_3, unique within the page.
        jw6Id = idPrefix + count;
        jw6DivId = divPrefix + count;
        ++count;

        final Element element = DOM.createElement("div");
        //Make sure the div has a unique ID
        DOM.setElementProperty(element, "id", jw6DivId);
        this.setElement(element);
    }

    static native void vlcSetWidth(String id, String width)
    /*-{
                                       var vlc = $wnd.document.getElementById(id);
                                       if (vlc) {
                                       vlc.width = vlc.width && vlc.parentNode ? vlc.parentNode.offsetWidth : 480;
                                       vlc.width = width;
                                       }
                                       }-*/;
    static native void vlcSetHeight(String id, String height)
    /*-{
                                                           var vlc = $wnd.document.getElementById(id);
                                                           if (vlc) {
                                                           vlc.height =  vlc.height && vlc.parentNode ? vlc.parentNode.offsetHeight : 360;
                                                           vlc.height = height;
                                                           }
                                                           }-*/;
    static native void vlcSetDisplay(String id)
    /*-{
                                                          var vlc = $wnd.document.getElementById(id);
                                                          if (vlc) {
                                                          vlc.style.display = "block";
                                                          }
                                                          }-*/;
    protected native void updateStream(String url)
    /*-{
     }-*/;

    private void initVLCPlugin() {
        //Generate Object plugin based on browser
        final String strIE = "<object classid=\"clsid:9BE31822-FDAD-461B-AD51-BE1D1C159921\"";

        final String strOther = "<object type=\"application/x-vlc-plugin\" pluginspage=\"http://www.videolan.org\" " +
                "version=\"VideoLAN.VLCPlugin.2\"";

        //Prepare the URL Feed
        final String videoFile = getBasicVar(FLASH_VAR_FILE);

        //Take the relative location of the file
        final String filePath = videoFile.substring(videoFile.indexOf(":") + 2);

        //Add the token
        final String token;
        // The token parameter is always appended, so with no token the URL ends in
        // "?access_token=".
        String auth_token_str = "?" + "access_token" + "=";

        if ((token = getBasicVar("access_token")) != null) {
            auth_token_str += URL.encodeQueryString(token);
        }

        String dwnldServer = getBasicVar(VAR_DWNLD_SRVR);

        // Falls back to the fixed streaming host when the server var is missing or empty.
        if (dwnldServer == null || dwnldServer.isEmpty()) {
            dwnldServer = httpStreamer;
        }

        //Create the URL Location based on the location of the file
        final StringBuilder objBuilder = new StringBuilder();

        //Create the URL based on browser
        if (isIE()) {
            Window.alert("In browser IE");
            objBuilder.append(strIE);
            // Both branches give the object the fixed id "vlc" and a 470x290 size. The VLC helpers
            // in JWPlayerWidget that take no id look the plugin up by this id.
            objBuilder.append(" id=\"vlc\" name=\"vlc\" width=\"470px\" height=\"290px\" events=\"True\">");
            objBuilder.append(" <param name=\"src\" value=\"" + dwnldServer + filePath + auth_token_str + "\"/>");
            objBuilder.append(" <param name=\"autostart\" value = \"" + getFlashVar("autostart") + "\" />");
            objBuilder.append(" </object>");
        }
        else {
            objBuilder.append(strOther);
            objBuilder.append(" id=\"vlc\" name=\"vlc\" width=\"470px\" height=\"290px\" events=\"true\"> <param name=\"autostart\" value = \""
                    + getFlashVar("autostart") + "\" />");
            objBuilder.append(" <param name=\"src\" value=\"" + dwnldServer + filePath + auth_token_str
                    + "\" />");
            objBuilder.append(" </object>");
        }

        final Element vlcDiv = DOM.createElement("div");
        //Make sure the div has a unique ID
        DOM.setElementProperty(vlcDiv, "id", jw6Id);
        DOM.setInnerHTML(vlcDiv, objBuilder.toString());
        // The placeholder with id jw6Id must already be in the document. This is why onLoad runs
        // initEmptyInnerDiv before this method.
        this.getElement().replaceChild(vlcDiv, DOM.getElementById(jw6Id));
    }

    private void initEmptyInnerDiv() {
        // The text names DEFAULT_MIN_FLASH_VERSION, for example "...lower than 9.0.124.", whatever
        // setMinPlayerVersion was given.
        final String notifyText = innerDivTextForFlashPlayerNotFound.replaceAll("\\$\\{flashPlayer.version\\}", DEFAULT_MIN_FLASH_VERSION);
        // This inner div holds jw6Id, the target of both the JW6 setup and the VLC replacement.
        this.getElement().setInnerHTML("<div id=\"" + jw6Id + "\">" + notifyText +"</div>");
    }

    @Override
    protected void onLoad() {
        // The flag stops repeated attach events from injecting twice. onUnload clears it, so a
        // re-attached widget is built again.
        if (!isJW6Injected) {

            // The player or VLC choice is made anew on each load, not at construction.
            useVlcPlugin = isVLCAvailable();

            //Make sure to initialized first
            initEmptyInnerDiv();

            //Injects JW6 JavaScript upon load
            if (isVLC()) {
                initVLCPlugin();
            }
            else {
                injectJW6(jw6Id, getFlashVars());
            }
            isJW6Injected = true;
        }
        super.onLoad();
    }

    /**
     * Dropping the first child removes the player or plugin markup. Clearing the flag lets the
     * next onLoad rebuild it.
     */
    @Override
    protected void onUnload() {
        //need to unload vlc
        getElement().removeChild(DOM.getFirstChild(getElement()));
        isJW6Injected = false;
        super.onUnload();
    }

    protected boolean isVLC() {
        return useVlcPlugin;
    }

    protected String getJw6DivId() {
        return jw6DivId;
    }

    protected String getJw6Id() {
        return jw6Id;
    }

    @Override
    public void setHeight(String height) {
        // Trims and lowercases the value, e.g. " 290PX" becomes "290px". A null height throws.
        height = height.trim().toLowerCase();

        super.setHeight(height);

        GWT.log(getHeight() + " =? " + height, null);

        // The element is patched only after injection, and only when the style reads back exactly
        // the normalized value.
        if (getHeight().equals(height) && isJW6Injected) {
            // If the widget is already displayed, then do it directly on the video / object element
            Element elem = DOM.getFirstChild(getElement());
            DOM.setElementAttribute(elem, "height", height);
        }

    }


    @Override
    public void setPixelSize(int width, int height) {
        super.setPixelSize(width, height);
    }

    @Override
    public void setWidth(String width) {
        width = width.trim().toLowerCase();
        super.setWidth(width);
        // Same rule as setHeight: the element is patched only after injection, when the style
        // matches.
        if (getWidth().equals(width) && isJW6Injected) {

            Element elem = DOM.getFirstChild(getElement());
            DOM.setElementAttribute(elem, "width", width);
        }
    }

    /**
     * Returns the live map. Vars added after injection reach the player only on the next onLoad.
     */
    public Map getFlashVars() {
        return flashVars;
    }

    public void addFlashVar(String varName, String varValue) {

        getFlashVars().put(varName, varValue);
    }

    public String getFlashVar(String varName) {
        return (String) getFlashVars().get(varName);
    }

    //Basic vars such as the file and the download server
    public Map getBasicVars() {
        return basicVars;
    }

    public void addBasicVar(String varName, String varValue) {
        getBasicVars().put(varName, varValue);
    }

    public String getBasicVar(String varName) {
        return (String) getBasicVars().get(varName);
    }

    /**
     * Reads the inline style, not the rendered size, so it is empty until a width is set.
     */
    public String getWidth() {
        return DOM.getStyleAttribute(getElement(), "width");
    }

    public String getHeight() {
        return DOM.getStyleAttribute(getElement(), "height");
    }

    public String getMinPlayerVersion() {
        return minPlayerVersion;
    }

    public void setMinPlayerVersion(String playerVersion) {
        minPlayerVersion = playerVersion;
    }

}
