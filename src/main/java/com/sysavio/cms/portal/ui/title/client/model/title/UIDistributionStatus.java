package com.sysavio.cms.portal.ui.title.client.model.title;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * This object captures the distribution status of a title.
 */
public enum UIDistributionStatus implements IsSerializable {

	/**
	 * Each constant name is appended to "distributionStatus" to find its icon and label.
	 */
	TARGETED,
    READY_FOR_DISTRIBUTION,
	IN_PROGRESS,
    DISTRIBUTED,
	FAILED;

	
}
