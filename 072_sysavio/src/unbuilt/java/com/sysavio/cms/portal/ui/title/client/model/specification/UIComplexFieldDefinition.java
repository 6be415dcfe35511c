/*
 * A field definition that groups child field definitions into a tree; adding or replacing children
 * sets their parent to this node and pushes the asset definition down, so the subtree points at
 * one asset.
 */
package com.sysavio.cms.portal.ui.title.client.model.specification;

import java.util.ArrayList;
import java.util.List;

public class UIComplexFieldDefinition extends UIFieldDefinition {

	private boolean showCollapsed = false;
	private List<UIFieldDefinition> children = new ArrayList<UIFieldDefinition>();

	// we override to make sure this method is called on all children as well.
	@Override
	public void setAssetDefinition(UIAssetDefinition parent) {
		// Nested complex children run this same override, so one call re-points the asset on the
		// whole subtree.
		super.setAssetDefinition(parent);
		for (UIFieldDefinition child : children) {
			child.setAssetDefinition(parent);
		}
	}


	public boolean isShowCollapsed() {
		return showCollapsed;
	}
	public void setShowCollapsed(boolean collapsed) {
		this.showCollapsed = collapsed;
	}
	
	public List<UIFieldDefinition> getChildren() {
		return children;
	}
	
	public void setChildren(List<UIFieldDefinition> children) {
		if (children != null) {
			for (UIFieldDefinition child : children) {
				child.setParent(this);
				child.setAssetDefinition(getAssetDefinition());
			}
		}
		// Null becomes an empty list, so addChild and the loop in setAssetDefinition never iterate
		// or add to null.
		this.children = children != null ? children : new ArrayList<UIFieldDefinition>();
	}
	
	public void addChild(UIFieldDefinition fieldDefinition) {
		if (fieldDefinition != null) {
			fieldDefinition.setParent(this);
			fieldDefinition.setAssetDefinition(getAssetDefinition());
			children.add(fieldDefinition);
		}
	}

	@Override
	public void accept(IUIFieldDefinitionVisitor visitor) {
		visitor.visit(this);
	}
	
	
}
