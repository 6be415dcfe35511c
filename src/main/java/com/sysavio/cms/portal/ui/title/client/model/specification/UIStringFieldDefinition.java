package com.sysavio.cms.portal.ui.title.client.model.specification;

import com.sysavio.cms.portal.ui.title.client.model.datatype.StringDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

/**
 * String field whose data type is fixed per instance, with no setter. Suggested values are kept by
 * UISimpleFieldDefinition.
 */
public class UIStringFieldDefinition extends UISimpleFieldDefinition {

    private UIFieldDataType datatype = new StringDataType();

    /**
     * Flag to indicate if the editor accept a long text input.
     */
    private boolean longForm = false;

    /**
     * Flag to indicate if the value is a position, edited with the position widget.
     */
    private boolean positionField = false;

    @Override
    public UIFieldDataType getDatatype() {
        return datatype;
    }

    /**
     * @return true if the editor accept a long text input, false otherwise
     */
    public boolean isLongForm() {
        // Defaults to false, so a field counts as short text unless set otherwise.
        return longForm;
    }

    public void setLongForm(boolean longForm) {
        this.longForm = longForm;
    }

    public boolean isPositionField() {
        return positionField;
    }

    public void setPositionField(boolean positionField) {
        this.positionField = positionField;
    }

    @Override
    public void accept(IUIFieldDefinitionVisitor visitor) {
        visitor.visit(this);
    }
}
