package com.sysavio.cms.contentmgmt.service.titlelist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Exception thrown when validation on a title list fails.
 * 
 */
public class TitleListValidationException extends Exception {

	/**
	 * UID
	 */
	private static final long serialVersionUID = 7852265248315722410L;
	/**
	 * Wrapped with Collections.synchronizedList so that each single list call is synchronized.
	 */
	private List<TitleListErrorCode> codes = Collections.synchronizedList(new ArrayList<TitleListErrorCode>());

	/**
	 * @return the codes
	 */
	public List<TitleListErrorCode> getCodes() {
		return codes;
	}

	/**
	 * @param codes the codes to set
	 */
	public void setCodes(List<TitleListErrorCode> codes) {
		this.codes = codes;
	}

	/**
	 * A code that is already present is skipped, so each code is reported once. A list passed to
	 * setCodes keeps any duplicates it already contains.
	 */
	public void add(TitleListErrorCode code) {
		if (!codes.contains(code)) {
			codes.add(code);
		}
	}
}
