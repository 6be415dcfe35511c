package com.sysavio.cms.portal.ui.title.client.model.specification;

import com.sysavio.cms.portal.ui.title.client.model.datatype.StringDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIStringOption;

import java.util.ArrayList;
import java.util.List;

/**
 * String field whose data type is fixed per instance, with no setter. Suggested values are added
 * through the live list from getSuggestedValues.
 */
public class UIStringFieldDefinition extends UISimpleFieldDefinition {

    /**
     * List of suggested values for this field.
     */
    private List<UIStringOption> suggestedValues = new ArrayList<UIStringOption>();

    private UIFieldDataType datatype = new StringDataType();

    /**
     * Flag to indicate if the editor accept a long text input.
     */
    private boolean longForm = false;

    @Override
    public UIFieldDataType getDatatype() {
        return datatype;
    }

    @Override
    public List<UIStringOption> getSuggestedValues() {
        return suggestedValues;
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

    @Override
    public void accept(IUIFieldDefinitionVisitor visitor) {
        visitor.visit(this);
    }
}
