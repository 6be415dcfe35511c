package com.sysavio.cms.portal.ui.title.client.view.bundle;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Image;
import com.sysavio.cms.portal.ui.title.client.model.title.UIDistributionStatus;
import com.sysavio.cms.portal.ui.title.client.model.title.UITitleStatus;
import com.sysavio.cms.portal.ui.title.client.model.title.UITrackingStatus;

public class TitleClientBundle {

    /**
     * Both are created by GWT.create once per TitleClientBundle instance.
     */
    private ITitleClientBundle titleBundle = GWT.create(ITitleClientBundle.class);
    private TitleImageConstants constants = GWT.create(TitleImageConstants.class);

    
	// Prefixes for the various constant values
    private static final String STATUS_PREFIX="status";
    private static final String DISTRIBUTION_STATUS_PREFIX="distributionStatus";
    private static final String TRACKING_STATUS_PREFIX="trackingStatus";

    
	/**
	 * Update the Title status icon.
	 * @param icon
	 * @param status
	 */
	public void updateTitleStatusIcon(Image icon, UITitleStatus status) {
		// toString on these enums gives the constant name, e.g. READY becomes "statusREADY". A
		// null status throws NullPointerException here.
		this.updateTitleStatusIcon(icon, status.toString());
	}

	/**
	 * Update the Title status icon.
	 * @param icon
	 * @param status
	 */
	public void updateTitleStatusIcon(Image icon, String status) {
		// The raw string must match a bundle method name exactly, case included, once the prefix
		// is added.
		this.updateIcon(icon,STATUS_PREFIX + status);
	}

	/**
	 * Content controlled name of the Title status
	 * @param status
	 */
	public String getStatusName(UITitleStatus status) {
		return getStatusName( status.toString() );
	}
	/**
	 * Content controlled name of the Title status
	 * @param status
	 */
	public String getStatusName(String status) {
		// e.g. "DRAFT" looks up "statusDRAFT". An unknown name makes getString throw
		// MissingResourceException.
		return constants.getString(STATUS_PREFIX + status);
	}

	/**
	 * Update the Title Distribution status icon.
	 * @param icon
	 * @param status
	 */
	public void updateDistributionStatusIcon(Image icon, UIDistributionStatus status) {
		this.updateDistributionStatusIcon(icon, status.toString());
	}

	/**
	 * Update the Title Distribution status icon.
	 * @param icon
	 * @param status
	 */
	public void updateDistributionStatusIcon(Image icon, String status) {
		// e.g. IN_PROGRESS becomes "distributionStatusIN_PROGRESS".
		this.updateIcon(icon,
				DISTRIBUTION_STATUS_PREFIX + status);
	}

	/**
	 * Content controlled name of the Title Distribution status
	 * @param status
	 */
	public String getDistributionStatusName(UIDistributionStatus status) {
		return getDistributionStatusName( status.toString() );
	}

	/**
	 * Content controlled name of the Title Distribution status
	 * @param status
	 */
	public String getDistributionStatusName(String status) {
		return constants.getString(DISTRIBUTION_STATUS_PREFIX
				+ status);
	}

	/**
	 * Update the TrackingStatus icon.
	 * @param icon
	 * @param status
	 */
	public void updateTrackingStatusIcon(Image icon, UITrackingStatus status) {
		this.updateTrackingStatusIcon(icon, status.toString());
	}

	/**
	 * Update the Title Tracking status icon.
	 * @param icon
	 * @param status
	 */
	public void updateTrackingStatusIcon(Image icon, String status) {
		this.updateIcon(icon, TRACKING_STATUS_PREFIX + status);
	}

	/**
	 * Content controlled name of the Title Tracking status
	 * @param status
	 */
	public String getTrackingStatusName(UITrackingStatus status) {
		return getTrackingStatusName( status.toString() );
	}
	/**
	 * Content controlled name of the Title Tracking status
	 * @param status
	 */
	public String getTrackingStatusName(String status) {
		return constants.getString(TRACKING_STATUS_PREFIX + status);

	}

	/**
	 * Updates the icon and title of the icon from the ClientBundle that 
	 * corresponds to the method name.
	 * The string methodName must be EXACTLY  (Case included) the same as the method in the ClientBundle.	
	 * @param icon
	 * @param methodName
	 */
	public void updateIcon(Image icon, String methodName) {
		// The image and the title are both fetched before the icon is touched. If the getString
		// lookup throws, the icon keeps its previous image and title.
		ImageResource resource = (ImageResource) titleBundle.getResource(methodName);
		// The title is looked up with the same name as the image, so every bundle method used here
		// needs a same-named constant.
		String title = constants.getString(methodName);
		icon.setResource(resource);
		icon.setTitle(title);
		
	}


	/**
	 * Returns the icons title for the method name associated with a
	 * string in the constants.
	 * @param methodName
	 * @return
	 */
	public String getIconTitle(String methodName) {
		return constants.getString(methodName);
	}	

	/**
	 * Gets handles to the different bundles.
	 */
	public ITitleClientBundle getTitleBundle() {
		return titleBundle;
	}

	public TitleImageConstants getConstants() {
		return constants;
	}
	

}
