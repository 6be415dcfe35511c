/*
 * Holds the left-hand side of one filter condition and the operator settings that every kind of
 * condition shares, while each subclass adds its right-hand side and names its kind through
 * getRhsType. All state is plain mutable fields, set by the full constructor or the setters. The
 * no-argument constructor leaves every reference null and every flag false.
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;

/**
 * A condition of a title filter: the left-hand field (name, section, field type, data type and
 * the names shown for it), the operator with its flags, and what stands on the right, which the
 * subclasses hold.
 */
public abstract class UITitleFilterConditionNode implements IUITitleFilterNode
{
    private String field;
    private String sectionType;
    private UIFieldType fieldType;
    private BaseOperator searchOperator;
    private UIParamType paramType;
    /**
     * Complex-value conditions always pass false here.
     */
    private boolean ignoreCase;
    private boolean not;
    /**
     * Can differ from the field's own type, since complex-value conditions always store
     * UIDataType.COMPLEX.
     */
    private UIDataType dataType;
    private String fieldLhsDisplayName;
    /**
     * Like extendedDisplayNameLhs, this field has no setter, so only the full constructor assigns
     * it.
     */
    private String complexType;
    private String extendedDisplayNameLhs;
    /**
     * Neither constructor sets this flag, so it starts false and only setLeftFieldDeleted changes
     * it.
     */
    private boolean leftFieldDeleted;

    /**
     * Until setSearchOperator is called, the operator stays null, so getSearchOperatorString fails
     * on a node built this way.
     */
    public UITitleFilterConditionNode()
    {
        // default for serialization
    }

    /**
     * Here fieldType comes before the operator, while the subclass constructors take their
     * arguments in another order. Check each position when adding a call, because several
     * neighbouring parameters share a type and a swap still compiles.
     */
    public UITitleFilterConditionNode(String field, String sectionType, UIFieldType fieldType, BaseOperator searchOperator,
            UIParamType paramType, boolean ignoreCase, boolean not, UIDataType dataType, String fieldLhsDisplayName,
            String complexType, String extendedDisplayNameLhs)
    {
        this.field = field;
        this.sectionType = sectionType;
        this.fieldType = fieldType;
        this.searchOperator = searchOperator;
        this.paramType = paramType;
        this.ignoreCase = ignoreCase;
        this.not = not;
        this.dataType = dataType;
        this.fieldLhsDisplayName = fieldLhsDisplayName;
        this.complexType = complexType;
        this.extendedDisplayNameLhs = extendedDisplayNameLhs;
    }

    /**
     * What stands on the right of the operator.
     */
    public abstract RhsType getRhsType();

    public String getField()
    {
        return field;
    }

    public void setField(String field)
    {
        // Only the name changes; section, field type, data type and display names keep their old
        // values unless set too.
        this.field = field;
    }

    public String getSectionType()
    {
        return sectionType;
    }

    public void setSectionType(String sectionType)
    {
        this.sectionType = sectionType;
    }

    public UIFieldType getFieldType()
    {
        return fieldType;
    }

    public void setFieldType(UIFieldType fieldType)
    {
        this.fieldType = fieldType;
    }

    public BaseOperator getSearchOperator()
    {
        return searchOperator;
    }

    public void setSearchOperator(BaseOperator searchOperator)
    {
        this.searchOperator = searchOperator;
    }

    /**
     * The operator's key; throws NullPointerException while no operator is set.
     */
    public String getSearchOperatorString()
    {
        return searchOperator.toString();
    }

    public UIParamType getParamType()
    {
        return paramType;
    }

    public void setParamType(UIParamType paramType)
    {
        this.paramType = paramType;
    }

    public boolean isIgnoreCase()
    {
        return ignoreCase;
    }

    public void setIgnoreCase(boolean ignoreCase)
    {
        this.ignoreCase = ignoreCase;
    }

    public boolean isNot()
    {
        return not;
    }

    public void setNot(boolean not)
    {
        this.not = not;
    }

    public UIDataType getDataType()
    {
        return dataType;
    }

    public void setDataType(UIDataType dataType)
    {
        this.dataType = dataType;
    }

    public String getFieldLhsDisplayName()
    {
        return fieldLhsDisplayName;
    }

    public void setFieldLhsDisplayName(String fieldLhsDisplayName)
    {
        this.fieldLhsDisplayName = fieldLhsDisplayName;
    }

    public String getComplexType()
    {
        return complexType;
    }

    public String getExtendedDisplayNameLhs()
    {
        return extendedDisplayNameLhs;
    }

    public boolean isLeftFieldDeleted()
    {
        return leftFieldDeleted;
    }

    public void setLeftFieldDeleted(boolean leftFieldDeleted)
    {
        this.leftFieldDeleted = leftFieldDeleted;
    }
}
