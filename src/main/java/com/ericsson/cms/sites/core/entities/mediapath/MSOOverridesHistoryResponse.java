package com.ericsson.cms.sites.core.entities.mediapath;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the MSO override history and the number of rows of the whole history.
 */
public class MSOOverridesHistoryResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int count;
	private final List<MSOOverrideHistory> msoOverridesHistories;

	public MSOOverridesHistoryResponse(int count, List<MSOOverrideHistory> msoOverridesHistories) {
		this.count = count;
		this.msoOverridesHistories = msoOverridesHistories;
	}

	public int getCount() {
		return count;
	}

	public List<MSOOverrideHistory> getMsoOverridesHistories() {
		return msoOverridesHistories;
	}
}
