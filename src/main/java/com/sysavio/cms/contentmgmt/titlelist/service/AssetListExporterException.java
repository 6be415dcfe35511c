/*
 * Checked exception for export failures that gathers distinct error codes rather than a message.
 */
package com.sysavio.cms.contentmgmt.titlelist.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AssetListExporterException extends Exception {

	private static final long serialVersionUID = 7852265248315722410L;
	/**
	 * Synchronized list; add skips codes already present, but setCodes swaps in the caller's list
	 * as it is.
	 */
	private List<AssetListErrorCode> codes = Collections.synchronizedList(new ArrayList<AssetListErrorCode>());
	
	public List<AssetListErrorCode> getCodes() {
		return codes;
	}

	public void setCodes(List<AssetListErrorCode> codes) {
		this.codes = codes;
	}
	
	public void add(AssetListErrorCode code) {
		if (!codes.contains(code)) {
			codes.add(code);
		}
	}

}
