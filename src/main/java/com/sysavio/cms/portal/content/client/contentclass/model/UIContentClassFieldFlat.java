/*
 * Carries one field's value, lock flag, disabled option keys and suggested key/value pairs for GWT
 * RPC, with the collection setters copying what they receive.
 */
package com.sysavio.cms.portal.content.client.contentclass.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UIContentClassFieldFlat implements IsSerializable {
	private String value;
	private boolean isLocked;
	private Set<String> disabledOptionKeys;
	private List<KeyValuePair> suggestedValues;

	public UIContentClassFieldFlat() {
	}

	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public boolean isLocked() {
		return isLocked;
	}
	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}
	/**
	 * Stays null until a non-empty set has been passed to the setter.
	 */
	public Set<String> getDisabledOptionKeys() {
		return disabledOptionKeys;
	}
	public void setDisabledOptionKeys(Set<String> keys) {
		// A null or empty set is ignored and leaves any earlier set in place; otherwise a copy is
		// stored, so later changes to the caller's set don't reach this field.
		if ((keys != null) && (!keys.isEmpty())) {
			this.disabledOptionKeys = new HashSet<>(keys);
		}
	}
	public List<KeyValuePair> getSuggestedValues() {
		return suggestedValues;
	}
	public void setSuggestedValues(List<KeyValuePair> suggestedValues) {
		// Same rule as the disabled keys: null or empty input keeps the stored list.
		if ((suggestedValues != null) && (!suggestedValues.isEmpty())) {
			this.suggestedValues = new ArrayList<>(suggestedValues);
		}
	}
}
