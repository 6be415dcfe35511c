/*
 * Holds one reply of the override-history service: a list of history entries and a count.
 */
package com.sysavio.cms.portal.content.client.title.view.msooverrideshistory;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UIMSOOverridesHistoryResponse implements IsSerializable {

	/**
	 * The list starts empty, so a default-built response reads as having no history instead of
	 * holding null.
	 */
	private List<UIMSOOverrideHistory> uiMSOOverrideHistories = new ArrayList<UIMSOOverrideHistory>();
	private int count;

	public UIMSOOverridesHistoryResponse() {
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<UIMSOOverrideHistory> getUiMSOOverrideHistories() {
		return uiMSOOverrideHistories;
	}

	public void setUiMSOOverrideHistories(List<UIMSOOverrideHistory> uiMSOOverrideHistories) {
		this.uiMSOOverrideHistories = uiMSOOverrideHistories;
	}
}
