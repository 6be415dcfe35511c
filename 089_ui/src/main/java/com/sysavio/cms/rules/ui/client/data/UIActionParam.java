package com.sysavio.cms.rules.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.ui.title.client.criteria.UIGenericType;

/**
 * One action parameter: key, display label, value, data type and literal flag. Name and label
 * default to "", and literal defaults to true.
 */
public class UIActionParam implements IsSerializable {
    private String name = "";
    private String labelName = "";
    private UIGenericType value = new UIGenericType();
    private String dataType;
    private boolean isLiteral = true;
    
    public UIActionParam(){}
    
    public UIActionParam(String name, String labelName, UIGenericType value, boolean isLiteral, String dataType) {
        setName(name);
        setLabelName(labelName);
        setValue(value);
        setLiteral(isLiteral);
        setDataType(dataType);
    }

    /**
     * This constructor leaves labelName as "" and dataType as null.
     */
    public UIActionParam(String name, UIGenericType value, boolean isLiteral) {
        setName(name);
        setValue(value);
        setLiteral(isLiteral);
    }    
    
    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }
    public void setValue(UIGenericType value) {
        this.value = value;
    }
    /**
     * Never returns null. A null value is replaced with an empty UIGenericType, which is stored.
     */
    public UIGenericType getValue() {
        if(value == null){
            value = new UIGenericType();
        }
        return value;
    }
    public void setLiteral(boolean isLiteral) {
        this.isLiteral = isLiteral;
    }
    public boolean isLiteral() {
        return isLiteral;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDataType() {
        return dataType;
    }

    /**
     * Shallow copy built through the empty constructor, so no CloneNotSupportedException can
     * occur. The copy shares the same UIGenericType instance, so changes made through either
     * object show in both.
     */
    @Override
    public UIActionParam clone(){
        UIActionParam result = new UIActionParam();
        result.isLiteral = isLiteral;
        result.name = name;
        result.dataType = dataType;
        result.value = value;
        result.labelName = labelName;
        return result;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getLabelName() {
        return labelName;
    }
}
