/*
 * Checked exception that collects distinct list-type error codes in a synchronized list.
 */
package com.sysavio.cms.contentmgmt.titlelist.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AssetListTypeException extends Exception {

	private static final long serialVersionUID = 7852265248315722410L;
	/**
	 * add skips a code already present; setCodes replaces the list with the caller's, without the
	 * synchronized wrapper.
	 */
	private List<AssetListTypeErrorCode> codes = Collections.synchronizedList(new ArrayList<AssetListTypeErrorCode>());
	
	public List<AssetListTypeErrorCode> getCodes() {
		return codes;
	}
	public void setCodes(List<AssetListTypeErrorCode> codes) {
		this.codes = codes;
	}
	public void add(AssetListTypeErrorCode code) {
		if (!codes.contains(code)) {
			codes.add(code);
		}
	}
}
