package com.ericsson.cms.ui.common.client.util;

import com.google.gwt.dom.client.Element;
import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UIPopupUtils {
	
	private UIPopupUtils(){
	}
	
	private static Logger logger=Logger.getLogger(UIPopupUtils.class.getName());
	
	private static final String PATTERN_CHROME_VERSION = "Chrome/(\\d+)";
	
	/**
	 * Declared after logger on purpose: static fields initialize in textual order, so logger
	 * already exists if the version check below logs. The result is fixed once per page load.
	 */
	private static boolean isNewerChrome = isNewerChrome();
	/**
	*
	* if Chrome's version is 61 or newer,we calculate the position of popup and show
	* otherwise,we use showRelativeTo
	*/
	public static void showPopupSupportDiffBrowsers(Widget triggerWidget, PopupPanel popup){
		if(isNewerChrome){
			calculatePopupPositionAndShow(triggerWidget, popup);
		}else {
			popup.showRelativeTo(triggerWidget);
		}
	}
	
	/**
	*
	* if Chrome's version is 61 or newer,we calculate the position of popup and show
	* otherwise,we use center to show
	*/
	public static void showPopupSupportDiffBrowsers(PopupPanel popup){
		if(isNewerChrome){
			calculatePopupPositionAndShow(popup);
		}else {
			popup.center();
		}
	}
	
	/**
	* if Chrome's version is older than 61,we return false
	* otherwise,we return true
	*/
	public static boolean isNewerChrome(){
		boolean isChromeNewer;
		String userAgent =  Window.Navigator.getUserAgent();
		if (userAgent == null || !userAgent.toLowerCase().contains("chrome")) {
			isChromeNewer = false;
		} else {
			RegExp regExp = RegExp.compile(PATTERN_CHROME_VERSION);   
			MatchResult matchResult = regExp.exec(userAgent);
	    	// GWT counts the whole match as group 0, so one capture group gives a count of 2; for
	    	// "Chrome/60.0" group 1 is "60".
	    	if (matchResult != null && matchResult.getGroupCount() == 2) {
	    			try {
	    				// Digits too long for an int make parseInt throw; that case counts as
	    				// older Chrome.
	    				int version = Integer.parseInt(matchResult.getGroup(1));
	    				if(version < 61){
	    					isChromeNewer = false;
	    				}else{
	    					isChromeNewer = true;
	    				}
	    			} catch (Exception e) {
	    			    logger.log(Level.SEVERE, "Failed to get Chrome version", e);
	    			    isChromeNewer = false;
	    			}
	    	} else {
	    		isChromeNewer = false;
	    	}
		}
		return isChromeNewer;
	}
	/**
	*
	* calculate the position of popup and show
	*/
	public static void calculatePopupPositionAndShow(Widget triggerWidget, PopupPanel popup) {
        popup.setVisible(false);
        popup.show();
        int left = getAbsoluteLeft(triggerWidget.getElement());
        int top = getAbsoluteTop(triggerWidget.getElement());
        int windowTop = UIPopupUtils.getScrollY();
        int windowBottom = UIPopupUtils.getScrollY() + Window.getClientHeight();
        int distanceFromWindowTop = top - windowTop;
        int distanceToWindowBottom = windowBottom - (top + triggerWidget.getOffsetHeight());
        // Shown above only when it does not fit below and does fit above; otherwise it goes below
        // even if it overflows. With 50px free below, a 100px popup and 120px above the trigger,
        // it opens above.
        if (distanceToWindowBottom < popup.getOffsetHeight() && distanceFromWindowTop >= popup.getOffsetHeight()) {
            top -= popup.getOffsetHeight();
        } else {
            top += triggerWidget.getOffsetHeight();
        }
        popup.setPopupPosition(left, top);
        popup.setVisible(true);

	}

	/**
	*
	* calculate the position of popup and show
	*/
	public static void calculatePopupPositionAndShow(PopupPanel popup) {
		    popup.setVisible(false);
		    popup.show();
		    // Moved to 0,0 first so a previous position does not affect the size measured next.
		    Element elem = popup.getElement();    
		    elem.getStyle().setPropertyPx("left", 0);    
		    elem.getStyle().setPropertyPx("top", 0);  
		    // Halving centres the popup; a 1000px window and 400px popup give 300. The result is
		    // negative when the popup is wider than the window.
		    int left = (Window.getClientWidth() -elem.getOffsetWidth()) >> 1;
		    int top = (Window.getClientHeight() - elem.getOffsetHeight()) >> 1; 
	        popup.setPopupPosition(UIPopupUtils.getScrollX() + left, UIPopupUtils.getScrollY() + top);
	        popup.setVisible(true);
	}



	/**
	 * Tries pageXOffset, then documentElement in standards mode, then body.
	 */
	public static native int getScrollX() /*-{
        var x;
        if (typeof window.pageXOffset == "number") {
                x = window.pageXOffset;
        } else if (typeof document.compatMode == "string" && document.compatMode.indexOf("CSS") >= 0 && 
                document.documentElement && typeof document.documentElement.scrollLeft == "number") {
                x = document.documentElement.scrollLeft;
        } else if (document.body && typeof document.body.scrollLeft == "number") {
                x = document.body.scrollLeft;
        }
        return x;
	}-*/;
	public static native int getScrollY() /*-{
			var y;
			if (typeof window.pageYOffset == "number") {
					y = window.pageYOffset;
			} else if (typeof document.compatMode == "string" 
				&& document.compatMode.indexOf("CSS") >= 0 
				&& document.documentElement 
				&& typeof document.documentElement.scrollTop == "number") {
					y = document.documentElement.scrollTop;
			} else if (document.body && typeof document.body.scrollTop == "number") {
					y = document.body.scrollTop;
			}
			return y;
	}-*/;
	/**
	 * Sums offsetLeft up the offsetParent chain; scroll offsets of ancestor containers are not
	 * subtracted.
	 */
	public static native int getAbsoluteLeft(Element elem) /*-{
			var x = elem.offsetLeft;
			for (var parent = elem.offsetParent; parent; parent = parent.offsetParent) {
					x += parent.offsetLeft;
			}
			return x;
	}-*/;
	public static native int getAbsoluteTop(Element elem) /*-{
			var y = elem.offsetTop;
			for (var parent = elem.offsetParent; parent; parent = parent.offsetParent) {
					y += parent.offsetTop;
			}
			return y;
	}-*/;


}
