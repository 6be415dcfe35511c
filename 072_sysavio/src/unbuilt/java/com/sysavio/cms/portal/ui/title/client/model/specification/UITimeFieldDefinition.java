package com.sysavio.cms.portal.ui.title.client.model.specification;

import com.sysavio.cms.portal.ui.title.client.model.datatype.TimeDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UITimeOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Time field with a fixed data type. Suggested values are added through the live list from
 * getSuggestedValues.
 */
public class UITimeFieldDefinition extends UISimpleFieldDefinition {

    /**
     * List of suggested values for this field.
     */
    private List<UITimeOption> suggestedValues = new ArrayList<UITimeOption>();
    private UIFieldDataType datatype = new TimeDataType();

    /**
     * Null until set. Nothing in this class falls back to TIME_PATTERN when it is unset.
     */
    private String displayFormat;

    /**
     * 24-hour hours, minutes and seconds, for example 14:05:09.
     */
    public final static String TIME_PATTERN = "HH:mm:ss";

    @Override
    public UIFieldDataType getDatatype() {
        return datatype;
    }

    @Override
    public List<UITimeOption> getSuggestedValues() {
        return suggestedValues;
    }

    /**
     * Get the display format for this UITimeFieldDefinition
     * 
     * @return the displayFormat
     */
    public String getDisplayFormat() {
        return displayFormat;
    }

    /**
     * Set the display format for the UITimeFieldDefinition
     * 
     * @param displayFormat
     *            the displayFormat to set
     */
    public void setDisplayFormat(String displayFormat) {
        this.displayFormat = displayFormat;
    }

    @Override
    public void accept(IUIFieldDefinitionVisitor visitor) {
        visitor.visit(this);
    }
}
