package com.sysavio.metadatamanager.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Asset-key criteria: TTV xpath to value, in insertion order. A null value stands for "no value"
 * (matched with IS NULL) and takes no query parameter.
 */
public class SearchCriteria extends LinkedHashMap<String, String> {

	private static final long serialVersionUID = 1L;

	/**
	 * @return true when no entry has a value
	 */
	public boolean isEmptyCriteria() {
		for (String value : values()) {
			if (value != null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return true when the other criteria hold the same xpaths with the same values
	 */
	public boolean hasSameCriteria(SearchCriteria other) {
		if (other == null || other.size() != size()) {
			return false;
		}
		for (Map.Entry<String, String> entry : entrySet()) {
			if (!other.containsKey(entry.getKey())) {
				return false;
			}
			String value = entry.getValue();
			String otherValue = other.get(entry.getKey());
			if (value == null ? otherValue != null : !value.equals(otherValue)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the non-null values in entry order: the query parameters of the criteria
	 */
	public List<Object> getValueList() {
		List<Object> values = new ArrayList<Object>();
		for (String value : values()) {
			if (value != null) {
				values.add(value);
			}
		}
		return values;
	}
}
