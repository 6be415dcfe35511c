package com.sysavio.cms.portal.content.client.title.model.metadata.asset;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A container for managing a map of fields by field name.
 * 
 */
public class UIFieldMap implements IUIFieldMap, IsSerializable {
	/**
	 * All fields stored under one name share exactly the same concrete class, which
	 * validateFieldType enforces on every add.
	 */
	private Map<String, List<UIField>> fieldMap;

	public UIFieldMap() {
		this.fieldMap = new HashMap<String, List<UIField>>();
	}

	@Override
	public List<UIField> getAll() {
		List<UIField> result = new ArrayList<UIField>();
		for (List<? extends UIField> fields : fieldMap.values()) {
			if (fields != null) {
				result.addAll(fields);
			}
		}
		return result;
	}

	@Override
	public void removeAll() {
		fieldMap.clear();
	}

	@Override
	public int getFieldCount() {
		int result = 0;
		for (List<? extends UIField> fields : fieldMap.values()) {
			result += fields != null ? fields.size() : 0;
		}
		return result;
	}

	/**
	 * Get all of the fields with the specified name. If none found, then return an
	 * empty list.
	 */
	@Override
	public List<UIField> getFields(String fieldName) {
		// Looking up an unknown name inserts an empty list for it. getFieldCount then reports 0
		// for that name, and getAll gains nothing from it.
		return getOrCreateList(fieldName);
	}

	@Override
	public <FieldType extends UIField> List<FieldType> getFields(
			String fieldName, Class<FieldType> fieldType) {
		@SuppressWarnings("unchecked")
		List<FieldType> result = null;
		List<UIField> fields = this.getFields(fieldName);
		UIField firstField = (fields.size() > 0) ? fields.get(0) : null;

		// Validate that the fields that have been added are of the requested type.
		if ((firstField == null) || firstField.getClass().equals(fieldType)) {
			result = (List<FieldType>) fields;
		}

		return result;
	}

	@Override
	public UIField getField(String fieldName) {
		// Unlike getFields, this does not create a map entry for an unknown name.
		List<UIField> fields = fieldMap.get(fieldName);
		return (fields != null && fields.size() > 0) ? fields.get(0) : null;
	}

	/**
	 * Get the number of fields with the specified name.
	 */
	@Override
	public int getFieldCount(String fieldName) {
		List<? extends UIField> result = fieldMap.get(fieldName);
		return result != null ? result.size() : 0;
	}

	/**
	 * Convenience method to add a new value to the field map. Internally the
	 * "value list" is created and managed automatically.
	 * 
	 * @param field
	 *            new field metadata to add.
	 */
	@Override
	public void addField(UIField field) {
		String fieldName = field.getName();
		List<UIField> fields = getOrCreateList(fieldName);
		validateFieldType(field, fields);
		fields.add(field);
	}

	/**
	 * Insert a new field metadata value at the specified index for the
	 * specified field name of the field map. Internally the "value list" is
	 * created and managed automatically.
	 * 
	 * @param field
	 *            new field to add
	 * @param position
	 *            insert position (zero-based index)
	 */
	@Override
	public void addField(UIField field, int position) {
		String fieldName = field.getName();
		List<UIField> fields = getOrCreateList(fieldName);
		validateFieldType(field, fields);
		// ArrayList throws IndexOutOfBoundsException when position is below 0 or above the current
		// count for this name.
		fields.add(position, field);
	}

	@Override
	public boolean removeField(UIField field) {
		List<UIField> fields = fieldMap.get(field.getName());
		// Removal uses equals. Removing the last field leaves an empty list under the name;
		// removeFields drops the entry itself.
		return fields != null ? fields.remove(field) : false;
	}

	@Override
	public void removeFields(String fieldName) {
		fieldMap.remove(fieldName);
	}

	/**
	 * Internal method to find and return the list for a particular key, if it 
	 * already exists. If it doesn't yet exist, then a new empty list is created
	 * and inserted into the map. This is necessary to handle and abstract away 
	 * list fields where the list itself is not initially present in the map.
	 */
	private List<UIField> getOrCreateList(String key) {
		List<UIField> fieldList = fieldMap.get(key);
		if (fieldList == null) {
			fieldList = new ArrayList<UIField>();
			fieldMap.put(key, fieldList);
		}
		return fieldList;
	}

	/**
	 * Internal method to ensure that the field types are consistent for a 
	 * given key within the map.
	 */
	private void validateFieldType(UIField field, List<UIField> fields) {
		// Validate that the fields that have been added are of the requested type.
		if (fields.size() > 0) {
			UIField firstField = fields.get(0);
			// Classes are compared exactly, so a subclass of the existing field type is rejected.
			// An empty list accepts any type.
			if (!firstField.getClass().equals(field.getClass())) {
				String fieldClass = field.getClass().getName();
				String expectedClass = firstField.getClass().getName();
				throw new RuntimeException(
						"Cannot add field of type: " + fieldClass + 
						" to list of fields of type: " + expectedClass + 
						" for field: " + field.getName());
			}
		}
	}
}
