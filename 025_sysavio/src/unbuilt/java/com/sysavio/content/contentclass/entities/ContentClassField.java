package com.sysavio.content.contentclass.entities;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

/**
 * Representation of the definition of a single field in a ContentClass's 
 * asset definition.  Specifically contains lock, default value, 
 * dropdown options, and whether this field's XML element is an 
 * XML attribute.
 */
public class ContentClassField implements Serializable {

	private String path; // xpath
	private boolean isLocked;
	private boolean isAttribute;
	private String defaultValue;
	/**
	 * Stays null until the first option is added, which is how "no dropdown" is told apart from a
	 * dropdown. The TreeSet keeps options in natural string order and drops duplicates.
	 */
	private Set<String> optionKeys;
	
	public ContentClassField(String path) {
		this.path = path;
	}
	
	public String getPath() {
		return this.path;
	}
	
	/**
	 * Get the lock value for this field's XML element.
	 * @return true if locked, false if not locked
	 */
	public boolean isLocked() {
		return isLocked;
	}
	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}
	
	/**
	 * Get the default value for this field's XML element.
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Get the list of valid values for a dropdown.
	 * @return Set of dropdown values, or null if this field doesn't have a dropdown
	 */
	public Set<String> getOptionKeys() {
		return optionKeys;
	}
	
	/**
	 * Append the given value to the dropdown list.  
	 * If no dropdown existed on this instance prior to this call, 
	 * it will be created.
	 * @param key a possible value for the field's XML element
	 */
	public void addOptionKey(String key) {
		// Null keys are skipped; a naturally ordered TreeSet would throw NullPointerException on
		// them.
		if (key == null) return;
		if (optionKeys == null) optionKeys = new TreeSet<String>();
		optionKeys.add(key);
	}
	
	/**
	 * Append the given values to the dropdown list.  
	 * If no dropdown existed on this instance prior to this call, 
	 * it will be created. Note: does not make defensive copy.
	 * @param keys a non-empty collection of possible values for the field's XML element
	 */
	public void addOptionKeys(Collection<String> keys) {
		// A null or empty collection leaves optionKeys untouched, so this call never creates an
		// empty dropdown.
		if (keys == null || keys.isEmpty()) return;
		if (optionKeys == null) optionKeys = new TreeSet<String>();
		optionKeys.addAll(keys);
	}
	
	/**
	 * Whether or not this field's XML element is an XML attribute (or an XML element)
	 * @return true if this field's XML element is an attribute, false if it's an element
	 */
	public boolean isAttribute() {
		return isAttribute;
	}

	public void setAttribute(boolean isAttribute) {
		this.isAttribute = isAttribute;
	}
	
}
