package com.sysavio.cms.portal.ui.title.client.view.bundle;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Image;
import com.sysavio.cms.portal.ui.title.client.model.title.UIDistributionStatus;
import com.sysavio.cms.portal.ui.title.client.model.title.UIProcessingStatus;
import com.sysavio.cms.portal.ui.title.client.model.title.UITitleStatus;
import com.sysavio.cms.portal.ui.title.client.model.title.UITrackingStatus;

/**
 * Sets status icons and their localized titles, looked up by status prefix plus status name.
 */
public class TitleClientBundle {

	private ITitleClientBundle titleBundle = GWT.create(ITitleClientBundle.class);
	
	private I18nTitleImageConstants constants = new I18nTitleImageConstants();

	private static final String STATUS_PREFIX = "status";
	private static final String DISTRIBUTION_STATUS_PREFIX = "distributionStatus";
	private static final String PROCESSING_STATUS_PREFIX = "processingStatus";
	private static final String TRACKING_STATUS_PREFIX = "trackingStatus";
	private static final String OFFER_STATUS_PREFIX = "offerStatus";


	/**
	 * Update the status icon of a title
	 *
	 * @param icon
	 * @param status
	 * @param isOffer
	 */
	public void updateTitleStatusIcon(Image icon, UITitleStatus status, Boolean isOffer) {
		// Throws NullPointerException for a null status. toString must produce the exact suffix
		// used in the resource and message names.
		this.updateTitleStatusIcon(icon, status.toString(), isOffer);
	}
	/**
	 * Update the status icon of a title
	 *
	 * @param icon
	 * @param statusText
	 * @param isOffer
	 */
	public void updateTitleStatusIcon(Image icon, String statusText, Boolean isOffer) {
		// isOffer is unboxed here, so passing null throws NullPointerException instead of falling
		// back to the title prefix.
		if(isOffer) {
			updateIcon(icon, OFFER_STATUS_PREFIX + statusText);
		} else {
			updateIcon(icon, STATUS_PREFIX+statusText);
		}
	}
	
	public String getStatusName(UITitleStatus status) {
		return getStatusName(status.toString());
	}
	
	/**
	 * Always uses the "status" prefix. Offers get no separate name lookup here, even though their
	 * icon uses "offerStatus".
	 */
	public String getStatusName(String statusText) {
		return constants.getString(STATUS_PREFIX+statusText);
	}
	
	/**
	 * Update the status icon of distribution
	 * @param icon
	 * @param status
	 */
	public void updateDistributionStatusIcon(Image icon, UIDistributionStatus status) {
		this.updateDistributionStatusIcon(icon, status.toString());
	}
	/**
	 * Update the status icon of distribution
	 * @param icon
	 * @param statusText
	 */
	public void updateDistributionStatusIcon(Image icon, String statusText) {
		updateIcon(icon, DISTRIBUTION_STATUS_PREFIX+statusText);
	}
	
	public String getDistributionStatusName(UIDistributionStatus status) {
		return getDistributionStatusName(status.toString());
	}
	
	public String getDistributionStatusName(String statusText) {
		return constants.getString(DISTRIBUTION_STATUS_PREFIX+statusText);
	}
	

	/**
	 * Update the processing status icon
	 * @param icon
	 * @param status
	 */
	public void updateProcessingStatusIcon(Image icon, UIProcessingStatus status) {
		this.updateProcessingStatusIcon(icon, status.toString());
	}
	/**
	 * Update the processing status icon
	 * @param icon
	 * @param statusText
	 */
	public void updateProcessingStatusIcon(Image icon, String statusText) {
		updateIcon(icon, PROCESSING_STATUS_PREFIX+statusText);
	}
	
	public String getProcessingStatusName(UIProcessingStatus status) {
		return getProcessingStatusName(status.toString());
	}
	
	public String getProcessingStatusName(String statusText) {
		return constants.getString(PROCESSING_STATUS_PREFIX+statusText);
	}

	/**
	 * Update the tracking status icon
	 * @param icon
	 * @param status
	 */
	public void updateTrackingStatusIcon(Image icon, UITrackingStatus status) {
		this.updateTrackingStatusIcon(icon, status.toString());
	}


	/**
	 * Update the tracking status icon
	 * @param icon
	 * @param statusText
	 */
	public void updateTrackingStatusIcon(Image icon, String statusText) {
		updateIcon(icon, TRACKING_STATUS_PREFIX+statusText);
	}
	
	public String getTrackingStatusName(UITrackingStatus status) {
		return getTrackingStatusName(status.toString());
	}
	
	public String getTrackingStatusName(String statusText) {
		return constants.getString(TRACKING_STATUS_PREFIX+statusText);
	}

	/**
	 * methodName is both the ClientBundle resource name and the message key. For example,
	 * "trackingStatus" + "DEPLOYED" looks up "trackingStatusDEPLOYED" in each.
	 */
	public void updateIcon(Image icon, String methodName) {
		
		try {
			// The resource and title are both fetched before the icon is touched. A failed lookup
			// or cast therefore leaves the icon unchanged.
			ImageResource resource = (ImageResource) titleBundle.getResource(methodName);
			String title = constants.getString(methodName);
			icon.setResource(resource);
			icon.setTitle(title);
		} catch (Exception ex) {
			// Failures are only printed. The caller gets no signal that the icon was not updated.
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Adds no prefix, so the caller must pass the full key, for example
	 * "distributionStatusFAILED".
	 */
	public String getIconTitle(String methodName) {
		return constants.getString(methodName);
	}	
	
	public ITitleClientBundle getTitleBundle() {
		return titleBundle;
	}
	
	public I18nTitleImageConstants getConstants() {
		return constants;
	}

}
