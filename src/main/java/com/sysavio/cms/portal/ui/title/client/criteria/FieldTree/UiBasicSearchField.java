/*
 * Describes one field a basic search can offer: the asset type and path it targets, its label and
 * data type, the operator to apply, and suggested values with a flag for whether other input is
 * allowed. Apart from the complex flag, the values are set in the constructors and only read
 * afterwards. Equality and hashing rest on asset type and path alone, so fields that differ only
 * in label, operator or options count as equal.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

import com.sysavio.cms.portal.ui.title.client.model.search.BaseOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UiBasicSearchField implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String assetType;
	private String xpath;
	private String displayName;
	private UIDataType datatype;
	private List<UIValueOption> suggestedValues;
	private BaseOperator operator;
	private UIFieldType fieldType;
	/**
	 * Defaults to true, so the no-arg constructor yields a field that accepts any value. The full
	 * constructor overwrites it.
	 */
	private boolean anyValueAllowed = true;
	/**
	 * No constructor sets this, so it stays false until setComplex is called.
	 */
	private boolean complex;
	
	/**
	 * No-arg constructor
	 */
	public UiBasicSearchField() {
		
	}
	
	/**
	 * A field without suggested values, on which any value may be searched.
	 */
	public UiBasicSearchField(String assetType, String xpath, String displayName, UIDataType datatype,
			BaseOperator operator, UIFieldType fieldType) {
		// Passes null for the suggestions, which the full constructor turns into an empty list,
		// and true for anyValueAllowed.
		this(assetType, xpath, displayName, datatype, null, true, operator, fieldType);
	}

	/**
	 * Full constructor; a null list of suggested values is replaced by an empty one
	 */
	public UiBasicSearchField(
			String assetType, 
			String xpath, 
			String displayName,
			UIDataType datatype,
			List<UIValueOption> suggestedValues,
			boolean anyValueAllowed,
			BaseOperator operator,
			UIFieldType fieldType) {
		super();
		this.assetType = assetType;
		this.xpath = xpath;
		this.displayName = displayName;
		this.datatype = datatype;
		// With this check, fields built through either argument constructor never hold null
		// suggestions. The no-arg constructor leaves the list null.
		if (suggestedValues ==null) {
			suggestedValues = new ArrayList<UIValueOption>();
		}
		this.suggestedValues = suggestedValues;
		this.anyValueAllowed = anyValueAllowed;
		this.operator = operator;
		this.fieldType = fieldType;
	}
	
	public String getAssetType() {
		return assetType;
	}

	public String getXpath() {
		return xpath;
	}

	public String getDisplayName() {
		return displayName;
	}

	public UIDataType getDatatype() {
		return datatype;
	}

	/**
	 * Returns the stored list itself, so a caller's changes to it show up in this field.
	 */
	public List<UIValueOption> getSuggestedValues() {
		return suggestedValues;
	}
	
	public BaseOperator getOperator() {
		return operator;
	}
	
	public UIFieldType getFieldType() {
		return fieldType;
	}
	
	/**
	 * Whether a value other than the suggested ones may be searched.
	 */
	public boolean isAnyValueAllowed() {
		return anyValueAllowed;
	}

	public boolean isComplex() {
		return complex;
	}

	public void setComplex(boolean complex) {
		this.complex = complex;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares only asset type and xpath, to match hashCode.
		if (obj instanceof UiBasicSearchField) {
			UiBasicSearchField other = (UiBasicSearchField) obj;
			return other.getAssetType().equals(assetType) && other.getXpath().equals(xpath);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// A null part counts as 0. For example, a null asset type with xpath "id" hashes to 31 * 0
		// + "id".hashCode().
		int result = assetType == null ? 0 : assetType.hashCode();
		return 31 * result + (xpath == null ? 0 : xpath.hashCode());
	}
}
