/*
 * Carries one user-defined field's definition between the GWT client and the server over RPC: its
 * key, the screen it belongs to, its value type and whether it is a dropdown. It also holds the
 * required flag, length limits, order and default value used when the field is shown and checked.
 * It holds state only; no method here checks the limits against each other or against the default
 * value.
 */
package com.ericsson.cms.contractmgmt.client.customfield;

import com.ericsson.enumeration.FieldType;
import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A user-defined (custom) field of a screen.
 */
public class UiUserDefinedField implements IsSerializable {

    private Long key;
    private String name;
    private String screenName;
    private FieldType type;
    /**
     * This is a primitive, so it reads false until set, whereas the Boolean and Integer fields
     * below start as null and must be null-checked before unboxing.
     */
    private boolean dropDown;
    private Boolean required;
    private Integer minChars;
    private Integer maxChars;
    private Integer order;
    private String defaultValue;

    /**
     * GWT RPC needs this no-argument constructor to build the object when deserialising.
     */
    public UiUserDefinedField() {
    }

    public UiUserDefinedField(String screenName) {
        this.screenName = screenName;
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public FieldType getType() {
        return type;
    }

    public void setType(FieldType type) {
        this.type = type;
    }

    public boolean isDropDown() {
        return dropDown;
    }

    public void setDropDown(boolean dropDown) {
        this.dropDown = dropDown;
    }

    public Boolean isRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public Integer getMinChars() {
        return minChars;
    }

    public void setMinChars(Integer minChars) {
        this.minChars = minChars;
    }

    public Integer getMaxChars() {
        return maxChars;
    }

    public void setMaxChars(Integer maxChars) {
        this.maxChars = maxChars;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
