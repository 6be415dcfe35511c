/*
 * Exception that carries a list of asset list error codes, so that a single throw can report
 * several validation problems at once.
 */
package com.sysavio.cms.contentmgmt.titlelist.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AssetListValidationException extends Exception 
{

	private static final long serialVersionUID = 7852265248315722410L;
	
	private List<AssetListErrorCode> codes = Collections.synchronizedList(new ArrayList<AssetListErrorCode>());

	public List<AssetListErrorCode> getCodes() {
		return codes;
	}

	public void setCodes(List<AssetListErrorCode> codes) {
		this.codes = codes;
	}	
	
	public void add(AssetListErrorCode code)
	{
		// Ignores a code that is already in the list, so repeated add calls leave one entry per
		// code.
		if (!codes.contains(code))
			codes.add(code);
	}
	
}
