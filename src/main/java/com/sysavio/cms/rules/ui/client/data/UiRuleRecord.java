package com.sysavio.cms.rules.ui.client.data;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

import java.util.HashMap;
import java.util.Map;

/**
 * Record wrapper for UIRuleListItem with interface methods for the rule set to be rendered by the Table Objects provided in 
 * the widget toolkit.
 *
 */
public class UiRuleRecord implements Record<Integer> {
	
	/**
	 * The record keeps the rule set it was built from; getKey reads its id through this field.
	 */
	private UIRuleListItem ruleSet;
	private Map<String, String> fields;
	
	/**
	 * Construct a record with the given rule set.
	 * 
	 * @param ruleSet
	 */
	public UiRuleRecord(UIRuleListItem ruleSet) {
		this.ruleSet = ruleSet;
		// This map is filled once, here. Replacing the rule set later does not refresh it, so
		// getFields keeps the constructor's values.
		fields = new HashMap<String, String>();
		fields.put("id", String.valueOf(ruleSet.getId()));
		fields.put("enabled", String.valueOf(ruleSet.isEnabled()));
		// String.valueOf turns a null value into the text "null" rather than failing.
		fields.put("name", String.valueOf(ruleSet.getName()));
		fields.put("site", String.valueOf(ruleSet.getSites()));
		fields.put("updateDate", String.valueOf(ruleSet.getUpdateDate()));
		fields.put("uuid", String.valueOf(ruleSet.getUuid()));
	}

	/**
	 * @return the ruleSet
	 */
	public UIRuleListItem getRuleSet() {
		return ruleSet;
	}

	/**
	 * @param ruleSet the ruleSet to set
	 */
	public void setRuleSet(UIRuleListItem ruleSet) {
		this.ruleSet = ruleSet;
	}

	/**
	 * Get the properties from the rule to display.
	 */
	public Map<String, String> getFields() {
		return fields;
	}

	/**
	 * Used to provide a key for the GWT Table.
	 * 
	 * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record#getKey()
	 */
	@Override
	public Integer getKey() {
		// The key follows the current rule set, unlike the fields, which were captured at
		// construction.
		return ruleSet.getId();
	}

}
