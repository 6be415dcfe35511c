package com.sysavio.cms.portal.content.client.contentclass.widget;

import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Image;

public class ImageAnchor extends Anchor {

	/**
	 * The image element is placed inside the anchor's DOM element rather than added as a child
	 * widget.
	 */
	public ImageAnchor(Image img) {
		getElement().appendChild(img.getElement());
		
		// The image no longer handles the click and mouse events itself.
		img.unsinkEvents(125);
		// The anchor handles the click and mouse events instead.
		sinkEvents(125);
	}

}
