/*
 * Builds tree nodes for licence fields, either from an explicit field, name and data type or from
 * a specification field definition, which supplies the XPath, the display name, the data type and,
 * for simple fields, the suggested values and whether other values are allowed. Each node reports
 * the LICENSE field type, so base equality keeps it apart from an asset node on the same field. It
 * refuses the two action-target criteria types and otherwise follows the base rule that a
 * right-hand side needs a non-null, non-complex data type.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.List;

/**
 * Tree node for a field of the licence (contract) data of a title. Licence fields can be tested
 * but are never the target of an action.
 */
public class LicenseTreeObject extends BaseFieldTreeObject {

	private static final long serialVersionUID = 1L;

	private UIFieldDefinition fieldDefinition;

	public LicenseTreeObject() {
		// for serialization
	}

	public LicenseTreeObject(String field, String displayName, UIDataType dataType, String extendedDisplayName) {
		super(field, dataType, "", displayName, null, extendedDisplayName);
	}

	public LicenseTreeObject(String field, String displayName, UIDataType dataType, List<UIValueOption> suggestedValues,
			String extendedDisplayName) {
		this(field, displayName, dataType, extendedDisplayName);
		setSuggestedValues(suggestedValues);
	}

	public LicenseTreeObject(UIFieldDefinition fieldDefinition) {
		// No extended name is given, so the extended display name falls back to the display name;
		// the data type is COMPLEX for a complex definition.
		this(fieldDefinition.getXPath(), fieldDefinition.getDisplayName(), AssetFieldTreeObject.dataTypeOf(fieldDefinition),
				null);
		this.fieldDefinition = fieldDefinition;
		// A complex definition keeps the default of allowing other values and gets no suggested
		// values.
		if (fieldDefinition instanceof UISimpleFieldDefinition) {
			UISimpleFieldDefinition simple = (UISimpleFieldDefinition) fieldDefinition;
			setSuggestedValues(simple.getSuggestedValues());
			supportsOther = simple.isAnyValueAllowed();
		}
	}

	/**
	 * Adds a child node below this one.
	 */
	public void addChild(IFieldTreeObject child) {
		getChildren().add(child);
	}

	public UIFieldDefinition getFieldDefinition() {
		return fieldDefinition;
	}

	@Override
	public UIFieldType getFieldType() {
		return UIFieldType.LICENSE;
	}

	@Override
	public boolean supportsActions() {
		return false;
	}

	@Override
	public boolean supportsCriteriaType(CriteriaType criteriaType, UiCriteriaMode mode) {
		return !isActionTarget(criteriaType) && super.supportsCriteriaType(criteriaType, mode);
	}
}
