/*
 * Holds one filter condition whose right-hand side is a second field rather than a typed value, so
 * getRhsType reports FIELD. The parent UITitleFilterConditionNode keeps the left-hand field,
 * operator, parameter type, case and negation flags, data type and complex type. This class adds
 * the right field's name, section type, field type, display names and a deleted flag. The
 * no-argument constructor leaves every right-hand value null.
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;

public class UITitleFilterRHSFieldNode extends UITitleFilterConditionNode {

    private String fieldRhs;
    private String sectionTypeRhs;
    private UIFieldType fieldTypeRhs;
    private String fieldRhsDisplayName;
    private String extendedDisplayNameRhs;


    /**
     * Starts false and changes only through setRightFieldDeleted, since no constructor sets it.
     */
    private boolean rightFieldDeleted = false;

    public UITitleFilterRHSFieldNode() {
    }

    /**
     * The parent takes the left-hand values in its own order: fieldLhsDisplayName moves after
     * uiDataType, and complexType and extendedDisplayNameLhs come last. Any change to these
     * parameters must be matched in the super call.
     */
    public UITitleFilterRHSFieldNode(String fieldLhs, String sectionTypeLhs, UIFieldType fieldTypeLhs, String fieldLhsDisplayName,
                                     BaseOperator operator, UIParamType paramType, boolean ignoreCase, boolean not, UIDataType uiDataType,
                                     String fieldRhs, String sectionTypeRhs, UIFieldType fieldTypeRhs, String fieldRhsDisplayName, String complexType, String extendedDisplayNameLhs, String extendedDisplayNameRhs) {
        super(fieldLhs, sectionTypeLhs, fieldTypeLhs, operator, paramType, ignoreCase, not, uiDataType, fieldLhsDisplayName, complexType, extendedDisplayNameLhs);
        this.fieldRhs = fieldRhs;
        this.sectionTypeRhs = sectionTypeRhs;
        this.fieldTypeRhs = fieldTypeRhs;
        this.fieldRhsDisplayName = fieldRhsDisplayName;
        this.extendedDisplayNameRhs = extendedDisplayNameRhs;
    }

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

    /**
     * extendedDisplayNameRhs has no setter, so only the full constructor gives it a value, and
     * after the no-argument constructor it stays null.
     */
    public String getExtendedDisplayNameRhs() {
        return extendedDisplayNameRhs;
    }


    public boolean isRightFieldDeleted() {
        return rightFieldDeleted;
    }

    public void setRightFieldDeleted(boolean rightFieldDeleted) {
        this.rightFieldDeleted = rightFieldDeleted;
    }
}
