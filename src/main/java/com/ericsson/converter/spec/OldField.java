package com.ericsson.converter.spec;

import java.util.ArrayList;
import java.util.List;

/**
 * One variable from an old spec. Its path sits under /Fields, with /@ before an attribute name.
 */
public class OldField {

    public enum DataType { UNKNOWN, STRING, INTEGER, FLOAT, BOOLEAN, DATE, TIME, COMPLEX }
    
	public String path;
	public boolean isAttribute;
	/**
	 * min and max are null when the spec gives no value the parser can read as an integer.
	 */
	public Integer min;
	public Integer max;
	// flag indicates if field is autofillable
	public boolean autoFillable;
	// autofill provider name
	public String autoFillProvider;
	// variable is exposed as job parameter
	public boolean job;
	// variable is exposed in batch wizard
	public boolean batch;
	public boolean longFormat;
	// true if any value should be accepted
	public boolean anyOptionValueAllowed;
	// options of the field, null if none were added
	public List<FieldOption> options;
	
	public OldField(String path) {
		this.path = path;
	}

	public void addOption(FieldOption option) {
		if ( options == null ) {
			options = new ArrayList<FieldOption>();
		}
		options.add(option);
	}

}
