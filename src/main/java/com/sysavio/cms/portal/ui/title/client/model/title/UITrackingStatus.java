package com.sysavio.cms.portal.ui.title.client.model.title;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * This enum captures the status of a title for a given MSO in a category.
 */
public enum UITrackingStatus  implements IsSerializable{

	/**
	 * Each name, prefixed with "trackingStatus", must match an ITitleClientBundle method and a
	 * TitleImageConstants entry, case included, or the icon and label lookup fails.
	 */
	TARGETED,					// The title is targeted to be sent to the MSO.
	
	DEPLOYMENT_IN_PROGRESS,		// The title has been sent to the DIR or START process for portability; awaiting feedback
	DEPLOYMENT_FAILED,			// The title has been sent to the DIR/START but the request failed
	
	DEPLOYED,					// The title has been processed by DIR/START and distributed to the MSO.
	NOT_DEPLOYED				// Either we never tried, or we tried and got something other than a success.
	
	
}
