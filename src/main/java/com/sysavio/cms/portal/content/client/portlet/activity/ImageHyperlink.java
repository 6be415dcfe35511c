/*
 * Hyperlink whose clickable content is an image, moving to a history token when clicked.
 */
package com.sysavio.cms.portal.content.client.portlet.activity;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Image;

public class ImageHyperlink extends Hyperlink {
	public ImageHyperlink( final Image img, String targetHistoryToken ) {
		// Puts the image element inside the link's anchor, the first child of the widget's
		// element, so clicking the picture clicks the link.
		DOM.appendChild( DOM.getFirstChild( getElement( ) ), img.getElement( ) );
		setTargetHistoryToken( targetHistoryToken );
		// The image stops sinking click and mouse events and the hyperlink sinks them instead, so
		// events bubbling up from the image are handled by the hyperlink.
		img.unsinkEvents( Event.ONCLICK | Event.MOUSEEVENTS );
		sinkEvents( Event.ONCLICK | Event.MOUSEEVENTS );
	}
}
