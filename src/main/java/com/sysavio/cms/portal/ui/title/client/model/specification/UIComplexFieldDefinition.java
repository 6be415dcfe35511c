/*
 * Groups child field definitions into a tree. Adding or setting children gives each one this node
 * as parent and this node's current asset definition. Setting the asset definition later pushes it
 * down to the existing children, and nested complex children pass it on in turn. A subtree
 * therefore shares one asset definition whatever order the calls come in. isBatch is true when any
 * descendant reports batch.
 */
package com.sysavio.cms.portal.ui.title.client.model.specification;

import java.util.ArrayList;
import java.util.List;

public class UIComplexFieldDefinition extends UIFieldDefinition
{
    private boolean showCollapsed = false;
    private List<UIFieldDefinition> children = new ArrayList<UIFieldDefinition>();
    private boolean artificial = false;
    
    public UIComplexFieldDefinition() {
        super();
    }

    @Override
    public void setAssetDefinition(UIAssetDefinition parent) {
        super.setAssetDefinition(parent);
        for (UIFieldDefinition child : children) {
            // A complex child's override repeats this loop, so the value reaches every level
            // below.
            child.setAssetDefinition(parent);
        }
    }

    public boolean isShowCollapsed() {
        return showCollapsed;
    }

    public void setShowCollapsed(boolean showCollapsed) {
        this.showCollapsed = showCollapsed;
    }

    public List<UIFieldDefinition> getChildren() {
        return children;
    }

    public void setChildren(List<UIFieldDefinition> children) {
        if (children != null) {
            for (UIFieldDefinition child : children) {
                child.setParent(this);
                child.setAssetDefinition(this.getAssetDefinition());
            }
        }
        // Null becomes an empty list so later loops never meet null; a non-null list is kept, not
        // copied.
        this.children = (children != null) ? children : new ArrayList<UIFieldDefinition>();
    }
    
    public void addChild(UIFieldDefinition fieldDefinition) {
        // A null argument is ignored silently.
        if (fieldDefinition != null) {
            fieldDefinition.setParent(this);
            fieldDefinition.setAssetDefinition(this.getAssetDefinition());

            this.children.add(fieldDefinition);
        }
    }

    @Override
    public boolean isBatch() {
        // Returns false when there are no children.
        for (UIFieldDefinition child : children) {
            if (child.isBatch()) {
                return true;
            }
        }
        return false;
    }

    public boolean isArtificial() {
        return this.artificial;
    }

    public void setArtificial(boolean artificial) {
        this.artificial = artificial;
    }
    
    // for the visitor pattern
    @Override
    public void accept(IUIFieldDefinitionVisitor visitor) {
        visitor.visit(this);
    }

    public boolean hasChildren()
    {
        return (this.children != null) && (!this.children.isEmpty());
    }
}
