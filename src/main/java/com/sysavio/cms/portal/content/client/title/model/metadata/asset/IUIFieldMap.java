package com.sysavio.cms.portal.content.client.title.model.metadata.asset;

import java.util.List;

/**
 * A map of fields by field name; several fields may share one name.
 */
public interface IUIFieldMap {

	List<UIField> getAll();

	void removeAll();

	int getFieldCount();

	List<UIField> getFields(String fieldName);

	<FieldType extends UIField> List<FieldType> getFields(String fieldName, Class<FieldType> fieldType);

	UIField getField(String fieldName);

	int getFieldCount(String fieldName);

	void addField(UIField field);

	void addField(UIField field, int position);

	boolean removeField(UIField field);

	void removeFields(String fieldName);
}
