package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents complex metadata variable.
 */
public class ComplexVariable extends Variable {

    /** Per default, complex elements are shown collapsed. */
    private boolean showCollapsed = false;

    /** Child variables. */
    private List<Variable> children = new ArrayList<Variable>();

    /**
     * Constant for hidden metadata fields. Whenever XPath for the field
     * is set to this value, this means that the field shall not be displayed in the UI.
     */
    public static final String WRAPPER_FIELD_XPATH = "";

    /**
     * Constructor
     *
     * @param title Metadata associated with the given Title configuration.
     */
    public ComplexVariable(TitleConf title) {
        super(title);
    }

    /**
     * @return List of child variables.
     */
    public List<Variable> getChildren() {
        // Returns the stored list itself, so edits made by the caller change this variable's
        // children.
        return children;
    }

    /**
     * A complex variable bound to no title configuration, as callers outside the specification
     * build their own groups of variables.
     */
    public ComplexVariable() {
        super(null);
    }

    /**
     * Replaces the children.
     */
    public void setChildren(List<Variable> children) {
        // A null argument becomes an empty list, so getChildren, addChild and toString never meet
        // null.
        this.children = (children != null)
                ? children
                : new ArrayList<Variable>();
    }

    /**
     * @param child Child variable.
     */
    void addChild(Variable child) {
        children.add(child);
    }

    /**
     * @return true, if this complex variable shall be directly collapsed.
     */
    public boolean isShowCollapsed() {
        return showCollapsed;
    }

    void setShowCollapsed(boolean showCollapsed) {
        this.showCollapsed = showCollapsed;
    }

    /**
     * @return true, if this is not a real complex metadata element,
     *         but an artificial one. For example, rows in the UI table
     *         are artificial representations of collection variables.
     */
    public boolean isArtificial() {
        // equals is called on the constant, so a null XPath counts as a real element, not an
        // artificial one.
        return WRAPPER_FIELD_XPATH.equals(getXPath());
    }

    @Override
    public String toString() {
        String desc = super.toString();
        String delimiter = " | ";
        desc += delimiter + "Child Count: " + children.size();
        return desc;
    }
}
