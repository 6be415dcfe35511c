/*
 * Validation failure that carries a list of string error codes back to the RPC client, starting
 * empty by default or filled by copying the given codes.
 */
package com.sysavio.cms.portal.content.client.rpc.titlelist;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.ArrayList;
import java.util.List;

/**
 * Exception thrown from the UI rpc service on failed validation.
 */
public class UiValidationException extends NeptuneException {
    private static final long serialVersionUID = 1L;

    private List<String> errorCodes = new ArrayList<String>();

    public UiValidationException() {
    }

    /**
     * The codes list must not be null, since the for-each over it would throw a
     * NullPointerException; its entries are copied, so later changes to the caller's list are not
     * seen here.
     */
    public UiValidationException(List<String> codes) {
    	for (String c : codes) {
    		this.errorCodes.add(c);
    	}
    }

    /**
     * Returns the internal list itself, so callers that add to it change this exception's codes.
     */
    public List<String> getErrorCodes() {
    	return errorCodes;
    }
    
}
