package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ResourceBundle;

/**
 * This is abstract class for TTV variables. Variables may or may not have values
 * associated with them, but they always represent particular metadata informations
 * with their name, type, constraints, etc.
 */
public abstract class Variable {

    private TitleConf title;
    private String name;
    private String displayName;
    private String xpath;
    /**
     * Variable multiplicity defaults to exactly one (1..1) until configured.
     */
    private int min = 1;
    private int max = 1;


    /**
     * Constructor
     *
     * @param title Metadata associated with the given Title configuration.
     */
    public Variable(TitleConf title) {
        this.title = title;
    }

    /**
     * @return TTV configuration associated with this TTV variable.
     */
    public TitleConf getTitleConf() {
        return title;
    }

    /**
     * @return Variable name (unique within single TitleConf).
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return User friendly variable name.
     */
    public String getDisplayName() {
        // Requires a TitleConf that has a specification. When a bundle exists, displayName must be
        // non-null, because ResourceBundle.containsKey throws on a null key. A key missing from
        // the bundle returns the raw display name.
        ResourceBundle bundle = title.getSpecification().getBundle();
        if (bundle != null) {
            if (bundle.containsKey(displayName)) {
                return bundle.getString(displayName);
            }
        }
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * @return xPath to the given variable.
     */
    public String getXPath() {
        return xpath;
    }

    public void setXPath(String xpath) {
        this.xpath = xpath;
    }

    /**
     * @return Maximum multiplicity of the given variable.
     */
    public int getMax() {
        return max;
    }

    void setMax(int max) {
        this.max = max;
    }

    /**
     * @return Minimum multiplicity of the given variable.
     */
    public int getMin() {
        return min;
    }

    void setMin(int min) {
        this.min = min;
    }

    @Override
    public String toString() {
        String delimiter = " | ";
        // Calls getDisplayName and title.getName(), so the same non-null requirements apply when
        // logging a variable.
        return "Variable: " +
               delimiter + "Asset Type: " + title.getName() +
               delimiter + "Name: " + name +
               delimiter + "Display Name: " + getDisplayName() +
               delimiter + "XPath: " + getXPath();
    }

    /**
     * @return true when the variable may occur more than once (max above 1, or below 0 for
     *         unbounded).
     */
    public boolean isMultiValue() {
        return max < 0 || max > 1;
    }
}
