package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * This class represents one Title in a metadata hierarchical set.
 */
public class TitleConf {

    /** Parent specification. */
    private static final String CUSTOM_FIELDS_XPATH = "/Fields/CustomFields";

    private Specification specification;

    private String name;
    private String alias;
    private TitleConf parent;
    private List<TitleConf> children = new ArrayList<TitleConf>();

    private boolean hasAsset;

    /** Title specific metadata. */
    private List<Variable> metadata = new ArrayList<Variable>();

    /** The custom field groups defined for this asset type (set by the specification manager). */
    private List<CustomFieldGroup> customFieldGroups = new ArrayList<CustomFieldGroup>();

    /**
     * Title multiplicity bounds default to 0 until set, unlike Variable, whose bounds default to
     * 1.
     */
    private int min;
    private int max;

    private int batchMin;
    private int batchMax;

    private boolean hideFileView;

    /**
     * Constructor
     *
     * @param specification Owning specification.
     */
    public TitleConf(Specification specification) {
        this.specification = specification;
    }

    /**
     * @return Asset type alias. If alias is not defined for this asset type than asset type name is returned.
     */
    public String getAlias() {

        // A null or empty alias falls back to the name.
        if (alias == null || alias.length() == 0) {
            return name;
        }

        // Requires a non-null owning specification. The alias is used as a bundle key, and when
        // the key is absent the raw alias is returned. For example, alias "x" with no "x" key
        // yields "x".
        ResourceBundle bundle = specification.getBundle();

        if (bundle != null) {
            if (bundle.containsKey(alias)) {
                return bundle.getString(alias);
            }
        }

        return alias;
    }

    /**
     * @param alias Asset type alias.
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * @return Owning specification.
     */
    public Specification getSpecification() {
        return specification;
    }

    /**
     * @return Asset type name (usually used as a value of a type attribute).
     */
    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    /**
     * @return Parent title configuration
     */
    public TitleConf getParent() {
        return parent;
    }

    void setParent(TitleConf parent) {
        this.parent = parent;
    }

    /**
     * @return Parent asset type name.
     */
    public String getParentName() {
        return (parent != null) ? parent.getName() : null;
    }

    /**
     * @return List of child asset type definitions.
     */
    public List<TitleConf> getChildren() {
        return children;
    }

    /**
     * Each incoming child is re-parented to this node before the list is stored, so getParent
     * stays consistent with the tree.
     */
    void setChildren(List<TitleConf> children) {
        if (children != null) {
            for (TitleConf child : children) {
                child.setParent(this);
            }
        }

        this.children = (children != null)
                ? children
                : new ArrayList<TitleConf>();
    }

    /**
     * @return Can this node reference asset files or is it a container only?
     */
    public boolean isHasAsset() {
        return hasAsset;
    }

    void setHasAsset(boolean hasAsset) {
        this.hasAsset = hasAsset;
    }

    public boolean hasChildren() {
        return getChildren() != null && !getChildren().isEmpty();
    }

    /**
     * @return how many of this asset a title may hold (its max multiplicity).
     */
    public int getMaxOccurs() {
        return max;
    }

    /**
     * @return the names from the root down to this one, joined by "/" (the root's path is its
     *         name).
     */
    public String getPath() {
        return parent == null ? name : parent.getPath() + "/" + name;
    }

    /**
     * @return Multiplicity.
     */
    public Multiplicity getTitleMultiplicity() {
        return Multiplicity.getMultiplicity(min, max);
    }

    /**
     * @return Min multiplicity.
     */
    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    /**
     * @return Max multiplicity.
     */
    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    /**
     * @return Multiplicity.
     */
    public Multiplicity getTitleBatchMultiplicity() {
        return Multiplicity.getMultiplicity(batchMin, batchMax);
    }

    /**
     * @return Min batch multiplicity.
     */
    public int getBatchMin() {
        return batchMin;
    }

    public void setBatchMin(int batchMin) {
        this.batchMin = batchMin;
    }

    /**
     * @return Max batch multiplicity.
     */
    public int getBatchMax() {
        return batchMax;
    }

    public void setBatchMax(int batchMax) {
        this.batchMax = batchMax;
    }

    /**
     * @return Title specific metadata.
     */
    public List<Variable> getMetadata() {
        return metadata;
    }

    void setMetadata(List<Variable> metadata) {
        this.metadata = (metadata != null)
                ? metadata
                : new ArrayList<Variable>();
    }

    void setCustomFieldGroups(List<CustomFieldGroup> customFieldGroups) {
        this.customFieldGroups = (customFieldGroups != null)
                ? customFieldGroups
                : new ArrayList<CustomFieldGroup>();
    }

    /**
     * @return the metadata in two parts: the specification's own fields, without the custom-field
     *         groups the specification may hold, and the custom field groups of this asset type.
     */
    public TitleConfMetadata getTitleConfMetadata() {
        List<Variable> coreFields = new ArrayList<Variable>();
        for (Variable v : metadata) {
            if (!(v instanceof ComplexVariable && v.getXPath() != null
                    && v.getXPath().contains(CUSTOM_FIELDS_XPATH))) {
                coreFields.add(v);
            }
        }
        return new TitleConfMetadata(coreFields, new CustomFields(customFieldGroups));
    }

    /**
     * @return the variable of a custom field of this asset type: a complex variable at
     *         /Fields/CustomFields/CustomField[@name=NAME] whose one child holds the value
     *         (/@value), typed by the field's data type.
     */
    public Variable createCustomFieldVar(CustomField cf) {
        String xpath = CUSTOM_FIELDS_XPATH + "/CustomField[@name=" + cf.name + "]";
        ComplexVariable field = new ComplexVariable(this);
        field.setName(cf.name);
        field.setDisplayName(cf.displayName);
        field.setXPath(xpath);

        SimpleVariable<?> value;
        switch (cf.dataType) {
        case INTEGER: value = new IntegerVariable(this); break;
        case FLOAT: value = new FloatVariable(this); break;
        case BOOLEAN: value = new BooleanVariable(this); break;
        case DATE: value = new DateVariable(this); break;
        case TIME: value = new TimeVariable(this); break;
        default:
            StringVariable text = new StringVariable(this);
            text.setLongFormat(cf.multiLine);
            value = text;
        }
        value.setName(cf.name);
        value.setDisplayName(cf.displayName);
        value.setXPath(xpath + "/@value");
        value.setMin(0);
        value.setMax(cf.multiValue ? -1 : 1);
        value.setAnyValueAllowed(!cf.dropDown || cf.anyValueAllowed);
        value.setJobParameter(cf.jobParameter);
        value.setJobRuleParameter(cf.jobScheduleParameter);
        field.addChild(value);
        return field;
    }

    /**
     * @param xpath Variable xPath.
     * @return Returns a variable within this title configuration with given xPath.
     */
    public Variable getMetadataVariableByXPath(String xpath) {
        return getMetadataVariableByXPath(metadata, xpath);
    }

    /**
     * Depth-first search. A variable whose own XPath matches is returned before any of its
     * children are checked, and the first match ends the loop. xpath must be non-null, since
     * equals is called on it.
     */
    private Variable getMetadataVariableByXPath(List<Variable> variables, String xpath) {
        if (variables == null) {
            return null;
        }

        Variable match = null;

        for (Variable variable : variables) {
            if (xpath.equals(variable.getXPath())) {
                match = variable;
            } else if (variable instanceof ComplexVariable) {
                ComplexVariable complexVariable = (ComplexVariable)variable;
                match = getMetadataVariableByXPath(complexVariable.getChildren(), xpath);
            }

            if (match != null) {
                break;
            }
        }

        return match;
    }

    /**
     * @param name Name of the children asset type.
     * @return Child asset type configuration.
     */
    public TitleConf getChild(String name) {

        if (children != null) {
            for (TitleConf child : children) {
                // Child names must be non-null. The first child with an equal name is returned.
                if (child.getName().equals(name)) {
                    return child;
                }
            }
        }

        return null;
    }

    /**
     * Sets the parent before adding, keeping the same parent link that setChildren keeps.
     */
    void addChild(TitleConf titleConf) {
        titleConf.setParent(this);
        children.add(titleConf);
    }


    void addMetadata(Variable v) {
        metadata.add(v);
    }

    /**
     * Returns a new pre-order list on each call: a child, then all of its descendants, then the
     * next child.
     */
    public List<TitleConf> getAllDescendants() {
        List<TitleConf> allDecendants = new ArrayList<TitleConf>();

        for (TitleConf child : getChildren()) {
            allDecendants.add(child);
            allDecendants.addAll(child.getAllDescendants());
        }

        return allDecendants;
    }

    @Override
    public int hashCode() {
        // hashCode and equals both use only the name, so two named configurations are equal even
        // when they belong to different specifications. Unnamed instances fall back to identity.
        return (name != null) ? name.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (name != null) {
            return ((o instanceof TitleConf) && (name.equals(((TitleConf)o).name)));
        }

        return super.equals(o);
    }

    @Override
    public String toString() {
        String newLineString = System.getProperty("line.separator");

        StringBuffer sb = new StringBuffer();

        sb.append("TitleConf:\n");
        // Appends every child's toString, so the output covers the whole subtree and grows with
        // its depth.
        sb.append("Name: " + name).append(" (").append(getAlias()).append(")").append(newLineString);
        sb.append("Parent Name: " + getParentName()).append(newLineString);
        sb.append("Min-max " + min + "," + max).append(newLineString);

        sb.append("Metadata: \n");
        for (Variable v : metadata) {
            sb.append(v).append(newLineString);
        }

        sb.append("Children: \n");
        for (TitleConf child : children) {
            sb.append(child).append(newLineString);
        }

        return sb.toString();
    }

    public boolean isHideFileView() {
        return hideFileView;
    }

    public void setHideFileView(boolean hideFileView) {
        this.hideFileView = hideFileView;
    }
}
