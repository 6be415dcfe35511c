package com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * Node of the field tree used to build criteria. Children are themselves IFieldTreeObject, and
 * implementations must stay Serializable.
 */
public interface IFieldTreeObject extends Serializable {

	String getSimpleDisplayName();
	String getFullDisplayName();
	String getExtendedDisplayName();
	
	public Collection<UIValueOption> getSuggestedValues();
	
	public UIFieldType getFieldType();
	
	public String getComplexType();
	
	public UIDataType getDataType();
	
	/**
	 * @return true if this field supports actions specific
	 * to it (i.e. field currently supports only lead role:
	 * has_exact_roles, has_any_role)
	 */
	boolean supportsActions();
	
	/**
	 * @return true if child of this field supports
	 * criterias specific to this field - i.e. field currently supports only
	 * person role: has_exact-roles, has_any_role 
	 */
	boolean childSupportsActions();
	
	/** 
	 * @return true if field has predefined list of suggested values
	 * user may chose from (i.e. status: ready, needs work, assigned)  - 
	 * user can chose from predefined selection list of values
	 */
	boolean hasSuggestedValues();
	
	/** 
	 * @return true if field supports 'Other'
	 * as a way to specify custom value field
	 * together with predefined list of suggested values and showing some pop-up panel
	 */
	boolean supportsOther();
	
	/** 
	 * @return true if field supports specifying
	 * a set of possible values like a comma separated set,
	 * but shows no other popup windows or selection lists or buttons
	 */	
	boolean supportsSuggestValues();
	
	/**
	 * The answer can differ by UiCriteriaMode for the same criteria type, so callers pass the mode
	 * in use.
	 */
	boolean supportsCriteriaType(CriteriaType criteriaType, UiCriteriaMode mode);
	
	/**
	 * Same question as supportsCriteriaType, asked about this field's children.
	 */
	boolean childSupportsCriteriaType(CriteriaType criteriaType, UiCriteriaMode mode);
	
	boolean supportsMatched();
	
	String getAssetType();
	
	String getField();
	
	List<IFieldTreeObject> getChildren();
	/**
	 * Replaces the whole child list rather than appending to it.
	 */
	void setChildren(List<IFieldTreeObject> f);
	
}
