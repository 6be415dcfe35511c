/*
 * Holds a filter condition whose right-hand side is another field rather than literal values. The
 * left-hand field, operator and flags are passed to the superclass. This class keeps the matching
 * right-hand data: field name, section type, field type and two display names. getRhsType returns
 * FIELD, which lets callers tell this node apart from value and complex nodes.
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;

public class UITitleFilterRHSFieldNode extends UITitleFilterConditionNode {

    private UIFieldType fieldTypeRhs;
    private String fieldRhs;
    private String sectionTypeRhs;


    private String fieldRhsDisplayName;
    private String extendedDisplayNameRhs;

    /**
     * Every right-hand property stays null until its setter runs; extendedDisplayNameRhs can only
     * be filled through the other constructor.
     */
    public UITitleFilterRHSFieldNode() {
        //default for serialization
    }

    public UITitleFilterRHSFieldNode(String fieldLhs, String sectionTypeLhs, UIFieldType fieldTypeLhs, String fieldLhsDisplayName, 
            BaseOperator operator, ParamType paramType, boolean ignoreCase, boolean not, 
            UIDataType dataType, String fieldRhs, String sectionTypeRhs, UIFieldType fieldTypeRhs, String fieldRhsDisplayName, 
            String complexType, String extendedDisplayNameLhs, String extendedDisplayNameRhs) {

        // The superclass takes the data type before the left-hand display name, so the arguments
        // are passed in a different order from this constructor's parameter list.
        super(fieldLhs, sectionTypeLhs, fieldTypeLhs, operator, paramType, ignoreCase, not, dataType, fieldLhsDisplayName, complexType, extendedDisplayNameLhs);

        this.fieldRhs = fieldRhs;
        this.sectionTypeRhs = sectionTypeRhs;
        this.fieldTypeRhs = fieldTypeRhs;

        this.fieldRhsDisplayName = fieldRhsDisplayName;
        this.extendedDisplayNameRhs = extendedDisplayNameRhs;
    }

    /**
     * Fixed for this class whatever the right-hand properties hold.
     */
    @Override
    public RhsType getRhsType() {
        return RhsType.FIELD;
    }

    public UIFieldType getFieldTypeRhs() {
        return fieldTypeRhs;
    }

    public void setFieldTypeRhs(UIFieldType fieldTypeRhs) {
        this.fieldTypeRhs = fieldTypeRhs;
    }

    public String getFieldRhs() {
        return fieldRhs;
    }

    public void setFieldRhs(String fieldRhs) {
        this.fieldRhs = fieldRhs;
    }

    public String getSectionTypeRhs() {
        return sectionTypeRhs;
    }

    public void setSectionTypeRhs(String sectionTypeRhs) {
        this.sectionTypeRhs = sectionTypeRhs;
    }

    public String getFieldRhsDisplayName() {
        return fieldRhsDisplayName;
    }

    public void setFieldRhsDisplayName(String fieldRhsDisplayName) {
        this.fieldRhsDisplayName = fieldRhsDisplayName;
    }

    public String getExtendedDisplayNameRhs() {
        return extendedDisplayNameRhs;
    }
}
