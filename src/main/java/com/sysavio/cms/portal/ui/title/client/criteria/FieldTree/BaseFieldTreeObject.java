package com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.ArrayList;
import java.util.List;

/**
 * What the field tree objects share: the field and the asset type it belongs to, its data type,
 * the names shown for it, its suggested values and its children. By default a node can be chosen
 * for any criteria type, except that a complex node cannot stand on the right-hand side of a
 * condition or action. Two nodes are equal when their field type, asset type and field are.
 */
public abstract class BaseFieldTreeObject implements IFieldTreeObject, IsSerializable {

	private static final long serialVersionUID = 1L;

	protected String field;
	protected UIDataType dataType;
	protected String assetType;
	protected String displayName;
	protected String complexType;
	protected String extendedDisplayName;
	protected List<UIValueOption> suggestedValues;
	protected boolean supportsOther = true;
	private List<IFieldTreeObject> children;

	protected BaseFieldTreeObject() {
		// for serialization
	}

	protected BaseFieldTreeObject(String field, UIDataType dataType, String assetType, String displayName,
			String complexType, String extendedDisplayName) {
		this.field = field;
		this.dataType = dataType;
		this.assetType = assetType;
		this.displayName = displayName;
		this.complexType = complexType;
		this.extendedDisplayName = extendedDisplayName;
	}

	@Override
	public String getSimpleDisplayName() {
		return displayName;
	}

	@Override
	public String getFullDisplayName() {
		return displayName;
	}

	/**
	 * The display name with the whole path above the node; the display name when none was given.
	 */
	@Override
	public String getExtendedDisplayName() {
		return extendedDisplayName != null ? extendedDisplayName : getFullDisplayName();
	}

	@Override
	public List<UIValueOption> getSuggestedValues() {
		if (suggestedValues == null) {
			suggestedValues = new ArrayList<UIValueOption>();
		}
		return suggestedValues;
	}

	public void setSuggestedValues(List<UIValueOption> suggestedValues) {
		this.suggestedValues = suggestedValues;
	}

	@Override
	public String getComplexType() {
		return complexType;
	}

	@Override
	public UIDataType getDataType() {
		return dataType;
	}

	@Override
	public boolean supportsActions() {
		return true;
	}

	@Override
	public boolean childSupportsActions() {
		return true;
	}

	@Override
	public boolean hasSuggestedValues() {
		return !getSuggestedValues().isEmpty();
	}

	@Override
	public boolean supportsOther() {
		return supportsOther;
	}

	/**
	 * Only integer, boolean and string fields offer their suggested values, and only when they
	 * have some.
	 */
	@Override
	public boolean supportsSuggestValues() {
		boolean supportedDataType = UIDataType.INTEGER.equals(dataType) || UIDataType.BOOLEAN.equals(dataType)
				|| UIDataType.STRING.equals(dataType);
		return supportedDataType && hasSuggestedValues();
	}

	@Override
	public boolean supportsCriteriaType(CriteriaType criteriaType, UiCriteriaMode mode) {
		if (isRightHandSide(criteriaType)) {
			return dataType != null && !UIDataType.COMPLEX.equals(dataType);
		}
		return true;
	}

	@Override
	public boolean childSupportsCriteriaType(CriteriaType criteriaType, UiCriteriaMode mode) {
		for (IFieldTreeObject child : getChildren()) {
			if (child.supportsCriteriaType(criteriaType, mode) || child.childSupportsCriteriaType(criteriaType, mode)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean supportsMatched() {
		return false;
	}

	@Override
	public String getAssetType() {
		return assetType;
	}

	@Override
	public String getField() {
		return field;
	}

	@Override
	public List<IFieldTreeObject> getChildren() {
		if (children == null) {
			children = new ArrayList<IFieldTreeObject>();
		}
		return children;
	}

	@Override
	public void setChildren(List<IFieldTreeObject> children) {
		this.children = children;
	}

	/**
	 * Whether the criteria type is the right-hand side of a condition or of an action.
	 */
	protected static boolean isRightHandSide(CriteriaType criteriaType) {
		return CriteriaType.CONDITION_RHS.equals(criteriaType) || CriteriaType.CONDITION_RHS_LICRULE.equals(criteriaType)
				|| CriteriaType.ACTION_RHS.equals(criteriaType);
	}

	/**
	 * Whether the criteria type chooses the field that an action changes.
	 */
	protected static boolean isActionTarget(CriteriaType criteriaType) {
		return CriteriaType.NORM_ACTION_LHS.equals(criteriaType) || CriteriaType.MSO_ACTION_LHS.equals(criteriaType);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		IFieldTreeObject other = (IFieldTreeObject) obj;
		return same(getFieldType(), other.getFieldType()) && same(getAssetType(), other.getAssetType())
				&& same(getField(), other.getField());
	}

	@Override
	public int hashCode() {
		int result = getFieldType() == null ? 0 : getFieldType().hashCode();
		result = 31 * result + (getAssetType() == null ? 0 : getAssetType().hashCode());
		return 31 * result + (getField() == null ? 0 : getField().hashCode());
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
