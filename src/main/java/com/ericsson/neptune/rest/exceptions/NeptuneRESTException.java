/*
 * Checked exception holding one error message, which getErrorAsJSON returns as the single entry of
 * a JSON Errors.Error array.
 */
package com.ericsson.neptune.rest.exceptions;

public class NeptuneRESTException extends Exception {

	private static final long serialVersionUID = 1L;
	String error = null;


    public NeptuneRESTException(String error) {
        this.error  = error;
    }

	public String getErrorAsJSON() {
		return "{\"Errors\":{\"Error\":[\"" + error + "\" ] }}";
	}

	}
