package com.ericsson.cms.sites.core.target;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What retargeting master titles to their failed sites did: the titles retargeted, those that
 * had no failed site, and the reason of each failure by title id.
 */
public class RetargetToFailedSitesResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<Long> targetedTitleIds = new ArrayList<Long>();
	private final List<Long> untargetedTitleIds = new ArrayList<Long>();
	private final Map<Long, String> failedIds = new HashMap<Long, String>();

	public List<Long> getTargetedTitleIds() {
		return targetedTitleIds;
	}

	public List<Long> getUntargetedTitleIds() {
		return untargetedTitleIds;
	}

	public Map<Long, String> getFailedIds() {
		return failedIds;
	}
}
