/*
 * Checked exception thrown when an asset list or an asset to add fails validation, carrying a set
 * of distinct error codes in a synchronized list.
 */
package com.sysavio.cms.contentmgmt.titlelist.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AssetListValidationException extends Exception {

	private static final long serialVersionUID = 7852265248315722410L;
	private List<AssetListErrorCode> codes = Collections.synchronizedList(new ArrayList<AssetListErrorCode>());
	
	public AssetListValidationException() {
	}

	/**
	 * A message-bearing failure always records CUSTOM_ERROR, so callers reading only the codes
	 * still see it.
	 */
	public AssetListValidationException(String message) {
		super(message);
		codes.add(AssetListErrorCode.CUSTOM_ERROR);
	}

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
