/*
 * Base for typed configuration variables: each subclass fixes one DataType, while this class holds
 * an attribute flag, job-parameter and job-rule-parameter flags, a group id, and the allowed
 * values, given as an options list, an option provider name, or both. The copy constructor carries
 * every one of these fields over from another instance, and toString appends the data type to the
 * parent's text.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleVariable extends Variable {
	public enum DataType {
		BOOLEAN,
		DATE,
		TIME,
		FLOAT,
		INTEGER,
		STRING
	};
	
	public static final String WRAPPED_FIELD_NAME = null;

	private boolean				attribute;
	private List<VariableOption> options;
	private String optionProvider;
	private boolean anyValueAllowed = true;
	
	private boolean				isJobParameter;
	private boolean				isJobRuleParameter;

	private String groupId;

	public abstract DataType getDataType();

	public SimpleVariable() {
		super();
	}

	public SimpleVariable(SimpleVariable var) {
		super(var);

		// A null source leaves every field here at its default, so anyValueAllowed stays true and
		// options stays null.
		if (null == var) { return; }

		attribute = var.attribute;
		// The list reference is shared, not duplicated: when the source already holds a list,
		// addOption on either instance appends to the list both of them see.
		options = var.options;
		optionProvider = var.optionProvider;
		anyValueAllowed = var.anyValueAllowed;
		isJobParameter = var.isJobParameter;
		isJobRuleParameter = var.isJobRuleParameter;
		groupId = var.groupId;
	}

	public boolean isAttribute() {
		return attribute;
	}

	public void setAttribute( boolean attribute ) {
		this.attribute = attribute;
	}

	public List<VariableOption> getOptions() {
		return options;
	}

	public void setOptions( List<VariableOption> options ) {
		this.options = options;
	}

	/**
	 * A non-null but empty options list still counts as having options; with options null, a
	 * provider of "" gives false.
	 */
	public boolean hasOptions() {
		if (options != null) { return true; }
		if (optionProvider != null && optionProvider.length() > 0) { return true; }

		return false;
	}

	public void addOption( VariableOption option ) {
		if( options == null ) {
			options = new ArrayList<VariableOption>();
		}
		options.add(option);
	}
	
	public String getOptionProvider() {
		return optionProvider;
	}

	public void setOptionProvider( String optionProvider ) {
		this.optionProvider = optionProvider;
	}

	public boolean isAnyValueAllowed() {
		return anyValueAllowed;
	}

	public void setAnyValueAllowed( boolean anyValueAllowed ) {
		this.anyValueAllowed = anyValueAllowed;
	}

	public boolean isJobParameter() {
		return isJobParameter;
	}

	public void setJobParameter( boolean isJobParameter ) {
		this.isJobParameter = isJobParameter;
	}

	public boolean isJobRuleParameter() {
		return isJobRuleParameter;
	}

	public void setJobRuleParameter( boolean isJobRuleParameter ) {
		this.isJobRuleParameter = isJobRuleParameter;
	}
	
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId( String groupId ) {
		this.groupId = groupId;
	}

	@Override
	public String toString() {
		String desc = super.toString();
		
		final String delimiter = " | ";

		// For a DateVariable the added text is " | Data Type: DATE | ", placed after whatever the
		// parent's toString returns.
		String dataType = this.getDataType().toString();		
		desc += delimiter + "Data Type: " + dataType + delimiter;
		
		return desc;
	}
}
