/*
 * A serializable tree node for Insights fields. It holds a field key, asset path, display names,
 * an optional complex type and a child list. Most capability queries return fixed answers.
 * Criteria support depends on the criteria type and mode passed in, and children are checked
 * against the same rule. The child list is created on first access, so addChild works even when
 * setChildren was never called.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The tree object for insights fields.
 * 
 * 
 */
public class AviInsightFieldTreeObject implements IsSerializable, IFieldTreeObject {
    private static final long serialVersionUID = 7889006122285748568L;
    
	private String field;
	private UIDataType dataType;
	private String assetPath;
	private String displayName;
	private String extendedDisplayName;
	private String complexType;
	
	private List<IFieldTreeObject> children;

	public AviInsightFieldTreeObject(String field, UIDataType dataType, String assetPath, String displayName,
			String complexType, String extendedDisplayName) {
		super();
		this.field = field;
		this.dataType = dataType;
		this.assetPath = assetPath;
		this.displayName = displayName;
	    this.extendedDisplayName = extendedDisplayName;
		this.complexType = complexType;
	}

	/**
	 * Leaves every field null; children are still created lazily on first getChildren call.
	 */
	public AviInsightFieldTreeObject() {
		//For serialization
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setField(String field) {
		this.field = field;
	}

    public void setExtendedDisplayName(String extendedDisplayName) {
        this.extendedDisplayName = extendedDisplayName;
    }

	@Override
	public String getSimpleDisplayName() {
		// Return display name just use to show field tree first level for Insights
		return this.displayName;
	}

	@Override
	public String getFullDisplayName() {
		// Full and simple display names are the same value, so changing displayName through
		// setDisplayName changes both.
		return getSimpleDisplayName();
	}
	
	 @Override
	public String getExtendedDisplayName() {
		 // Return display name just use to show field tree first level for Insights
		return this.extendedDisplayName;
	}


	@Override
	public Collection<UIValueOption> getSuggestedValues() {
		// A new empty list is returned on each call, matching hasSuggestedValues returning false.
		return new ArrayList<UIValueOption>(0);
	}

	@Override
	public UIFieldType getFieldType() {
		// Fixed for every node, whatever dataType was passed to the constructor.
		return UIFieldType.INSIGHTS;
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
	    // Either user can add it to the list or expand it
		return true;
	}

	@Override
	public boolean childSupportsActions() {
		return true;
	}

	@Override
	public boolean hasSuggestedValues() {

		return false;
	}

	@Override
	public boolean supportsOther() {
		return true;
	}

	@Override
	public boolean supportsSuggestValues() {
		return false;
	}

	@Override
	public boolean supportsCriteriaType(CriteriaType critType,
			UiCriteriaMode critMode) {
		// Returns true only for SEARCH_CONDITION_LHS together with EPISODE. For example,
		// SEARCH_CONDITION_LHS in any other mode gives false. A null critMode throws, because
		// equals is called on it.
		return (Arrays.asList(CriteriaType.SEARCH_CONDITION_LHS)
				.contains(critType)) && critMode.equals(UiCriteriaMode.EPISODE);

	}

	@Override
	public boolean childSupportsCriteriaType(CriteriaType critType,
			UiCriteriaMode critMode) {
		// Children are judged by this node's own rule rather than by asking each child.
		return supportsCriteriaType(critType, critMode);
	}

	@Override
	public boolean supportsMatched() {
		return false;
	}

	@Override
	public String getAssetType() {
		// Returns the asset path given at construction; nodes built by the provider return
		// "INSIGHTS".
		return this.assetPath;
	}

	@Override
	public String getField() {
		return this.field;
	}

	@Override
	public List<IFieldTreeObject> getChildren() {
		// Lazy creation means getChildren never returns null, even after the no-argument
		// constructor.
		if (this.children == null) {
			this.children = new ArrayList<IFieldTreeObject>();
		}

		return this.children;
	}

	@Override
	public void setChildren(List<IFieldTreeObject> children) {
		// Stores the caller's list itself, not a copy, so later changes to that list show up in
		// this node. Passing null resets to lazy creation.
		this.children = children;
	}

	public void addChild(IFieldTreeObject child) {
		
		// Goes through getChildren so the list exists before the add.
		getChildren().add(child);
	}

	public CheckBoxWidget getCheckbox() {
	    // A fresh widget is returned on each call; none is kept on the node.
	    return new CheckBoxWidget();
	}

}
