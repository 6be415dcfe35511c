package com.sysavio.cms.portal.content.client.title.model.metadata.asset;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of <code>IUIFieldMap</code>, which maps some field names to
 * one-to-many field objects.
 */
public class UIFieldMap implements IUIFieldMap, IsSerializable {

	/** Contains fields mapped by their names -> field objects */
	private Map<String, List<UIField>> fieldMap = new HashMap<String, List<UIField>>();

	/**
	 * @see IUIFieldMap#getAll()
	 */
	public List<UIField> getAll() {
		// Groups come out in HashMap order, so fields with different names have no fixed order.
		// Within one name, list order is kept.
		List<UIField> allFields = new ArrayList<UIField>();
		for(List<? extends UIField> fields : fieldMap.values()) {
			if(fields != null) {
				allFields.addAll(fields);
			}
		}
		return allFields;
	}

	/**
	 * @see IUIFieldMap#removeAll()
	 */
	public void removeAll() {
		fieldMap.clear();
	}

	/**
	 * @see IUIFieldMap#getFieldCount()
	 */
	public int getFieldCount() {
		int count = 0;
		for(List<? extends UIField> fields : fieldMap.values()) {
			count += (fields != null) ? fields.size() : 0;
		}
		return count;
	}

	/**
	 * @see IUIFieldMap#getFields(String)
	 */
	public List<UIField> getFields(String name) {
		// An unknown name gets an empty list that is stored in the map. The list is live, so
		// adding to it directly skips the type check in addField.
		return getOrCreateList(name);
	}

    /**
     * @see IUIFieldMap#getFields(java.lang.String, Class)
     */
	@SuppressWarnings("unchecked")
	public <FieldType extends UIField> List<FieldType> getFields(
			String name, Class<FieldType> fieldType) {

		// Returns null when the stored fields are of a different class. An empty list is returned
		// cast to the requested type. The class must match exactly, so a subclass of fieldType
		// does not count.
		List<FieldType> typedFields = null;
		List<UIField> fields = getFields(name);
		UIField firstField = (fields.size() > 0) ? fields.get(0) : null;
		if(firstField == null ||
				firstField.getClass().equals(fieldType)) {

			typedFields = (List<FieldType>)fields;
		}
		return typedFields;
	}

	/**
	 * @see IUIFieldMap#getField(String)
	 */
	public UIField getField(String name) {
		// Unlike getFields, this lookup never creates an entry for a missing name.
		List<UIField> fields = fieldMap.get(name);
		return (fields != null && fields.size() > 0) ? fields.get(0) : null;
	}

	/**
	 * @see IUIFieldMap#getFieldCount(String)
	 */
	public int getFieldCount(String fieldName) {
		List<? extends UIField> fields = fieldMap.get(fieldName);
		return (fields != null) ? fields.size() : 0;
	}

	/**
	 * @see IUIFieldMap#addField(UIField)
	 */
	public void addField(UIField field) {
		// A null name is a valid HashMap key, so all unnamed fields share one list.
		String fieldName = field.getName();
		List<UIField> fields = getOrCreateList(fieldName);
		validateFieldType(field, fields);
		fields.add(field);
	}

	/**
	 * @see IUIFieldMap#addField(UIField, int)
	 */
	@SuppressWarnings("unchecked")
	public void addField(UIField field, int index) {
		String fieldName = field.getName();
		List fields = getOrCreateList(fieldName);
		validateFieldType(field, fields);
		// index must be from 0 to the list size inclusive, or the list throws
		// IndexOutOfBoundsException.
		fields.add(index, field);
	}

	/**
	 * @see IUIFieldMap#removeField(UIField)
	 */
	public boolean removeField(UIField field) {
		List<UIField> fields = fieldMap.get(field.getName());
		// An emptied list stays in the map, so the name is still present with zero fields.
		return (fields != null) ? fields.remove(field) : false;
	}

	/**
	 * @see IUIFieldMap#removeFields(String)
	 */
	public void removeFields(String fieldName) {
		fieldMap.remove(fieldName);
	}

    /**
     * Gets an existing field list, or creates a new, empty one if it doesn't exist.
     */
	private List<UIField> getOrCreateList(String key) {
		List<UIField> fieldList = fieldMap.get(key);
		if(fieldList == null) {
			fieldList = new ArrayList<UIField>();
			fieldMap.put(key, fieldList);
		}
		return fieldList;
	}

    /**
     * Throws a runtime exception if the given field is not of the same type as the existing list
     * of fields.
     * @param field the field to be validated.
     * @param fields the existing list of fields to check for the correct type.
     * @throws RuntimeException if the types are mismatched.
     */
	private void validateFieldType(UIField field, List<UIField> fields) {
		if(fields.size() > 0) {
			UIField firstField = fields.get(0);
			// Exact class comparison: all fields under one name must share one concrete class, and
			// even a subclass is rejected.
			if(!firstField.getClass().equals(field.getClass())) {
				String fieldClass = field.getClass().getName();
				String expectedClass = firstField.getClass().getName();
				throw new RuntimeException("Cannot add field of type: " +
						fieldClass + " to list of fields of type: " + expectedClass +
						" for field: " + field.getName());
			}
		}
	}

}
