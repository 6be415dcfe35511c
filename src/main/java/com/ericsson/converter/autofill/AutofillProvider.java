/*
 * Plain holder for one autofill provider's key, display name and class.
 */
package com.ericsson.converter.autofill;

public class AutofillProvider {
	
	public String key;
	public String displayName;
	public String javaClass;

}
