package com.sysavio.content.contentclass.entities;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a single asset definition within a ContentClass. 
 * Field definitions are keyed by their xpath.
 */
public class ContentClassAsset implements Serializable {

	private String path; // xpath
	/**
	 * Keyed by each field's path, so adding a second field with the same path replaces the earlier
	 * one.
	 */
	private Map<String, ContentClassField> fields = new HashMap<String, ContentClassField>();
	
	public ContentClassAsset(String path) {
		this.path = path;
	}

	public String getPath() {
		return this.path;
	}
	
	/**
	 * Get the field definition object at the specified xpath.
	 * @param path xpath
	 * @return ContentClassField, or null if not found
	 */
	public ContentClassField getField(String path) {
		if (fields == null) return null;
		return fields.get(path);
	}
	
	/**
	 * Get the collection of field definition objects in this asset definition
	 * @return Collection of ContentClassFields, or null if there are none
	 */
	public Collection<ContentClassField> getFieldList() {
		// Returns null, not an empty collection, when there are no fields. Otherwise it returns
		// the map's live values view, which reflects later addField calls.
		if (fields == null || fields.isEmpty()) return null;
		return fields.values();
	}
	
	/**
	 * Add the given field definition to this asset definition.
	 * Note: does not make a defensive copy.
	 * @param field
	 */
	public void addField(ContentClassField field) {
		if (field == null) return;
		fields.put(field.getPath(), field);
	}
	
	public boolean isEmpty() {
		return (fields == null || fields.isEmpty());
	}
	
}
