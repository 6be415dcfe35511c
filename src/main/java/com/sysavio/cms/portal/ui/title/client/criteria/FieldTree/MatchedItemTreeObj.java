/*
 * Wraps a field tree node together with the node above it and forwards every interface query
 * except the children ones to the wrapped node, so display names, suggested values, data type and
 * criteria support are all those of the wrapped node. The wrapper keeps its own child list, apart
 * from the wrapped node's children, so a matched-item tree can be built without changing the
 * source tree. The class defines no equals or hashCode, so two wrappers of the same node compare
 * by identity.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A node of the "matched item" tree: a field or asset (the user object) reached below the asset
 * (the parent) that a condition matched. It answers for the user object.
 */
public class MatchedItemTreeObj implements IFieldTreeObject {

	private static final long serialVersionUID = 1L;

	private IFieldTreeObject userObject;

	private IFieldTreeObject parent;

	private List<IFieldTreeObject> children;

	public MatchedItemTreeObj() {
		// for serialization
	}

	/**
	 * A null userObject, as the no-argument constructor leaves it, makes each forwarding method
	 * throw NullPointerException.
	 */
	public MatchedItemTreeObj(IFieldTreeObject userObject, IFieldTreeObject parent) {
		this.userObject = userObject;
		this.parent = parent;
	}

	public IFieldTreeObject getUserObject() {
		return userObject;
	}

	public IFieldTreeObject getParent() {
		return parent;
	}

	@Override
	public String getSimpleDisplayName() {
		return userObject.getSimpleDisplayName();
	}

	@Override
	public String getFullDisplayName() {
		return userObject.getFullDisplayName();
	}

	@Override
	public String getExtendedDisplayName() {
		return userObject.getExtendedDisplayName();
	}

	@Override
	public Collection<UIValueOption> getSuggestedValues() {
		return userObject.getSuggestedValues();
	}

	@Override
	public UIFieldType getFieldType() {
		return userObject.getFieldType();
	}

	@Override
	public String getComplexType() {
		return userObject.getComplexType();
	}

	@Override
	public UIDataType getDataType() {
		return userObject.getDataType();
	}

	@Override
	public boolean supportsActions() {
		return userObject.supportsActions();
	}

	@Override
	public boolean childSupportsActions() {
		return userObject.childSupportsActions();
	}

	@Override
	public boolean hasSuggestedValues() {
		return userObject.hasSuggestedValues();
	}

	@Override
	public boolean supportsOther() {
		return userObject.supportsOther();
	}

	@Override
	public boolean supportsSuggestValues() {
		return userObject.supportsSuggestValues();
	}

	@Override
	public boolean supportsCriteriaType(CriteriaType criteriaType, UiCriteriaMode mode) {
		// Only the wrapped node is asked; the parent plays no part in which criteria types the
		// matched item allows.
		return userObject.supportsCriteriaType(criteriaType, mode);
	}

	@Override
	public boolean childSupportsCriteriaType(CriteriaType criteriaType, UiCriteriaMode mode) {
		return userObject.childSupportsCriteriaType(criteriaType, mode);
	}

	@Override
	public boolean supportsMatched() {
		return userObject.supportsMatched();
	}

	@Override
	public String getAssetType() {
		return userObject.getAssetType();
	}

	@Override
	public String getField() {
		return userObject.getField();
	}

	@Override
	public List<IFieldTreeObject> getChildren() {
		// Created on first read, so this never returns null, even after setChildren was given
		// null.
		if (children == null) {
			children = new ArrayList<IFieldTreeObject>();
		}
		return children;
	}

	@Override
	public void setChildren(List<IFieldTreeObject> children) {
		this.children = children;
	}
}
