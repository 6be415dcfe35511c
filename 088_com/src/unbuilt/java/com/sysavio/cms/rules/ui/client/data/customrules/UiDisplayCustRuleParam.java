/*
 * Holds one display entry for a custom rule parameter: a key, a label and a data type from the
 * nested VariableDataType enum. The no-argument constructor serves GWT RPC, which requires one for
 * IsSerializable types, and the other constructor sets all three values. Setters accept any value,
 * including null, without checks.
 */
package com.sysavio.cms.rules.ui.client.data.customrules;

import com.google.gwt.user.client.rpc.IsSerializable;

public class UiDisplayCustRuleParam implements IsSerializable {

    private String key;
    private String displayName;
    private VariableDataType dataType;

    public enum VariableDataType {
        INTEGER, LONG, BOOLEAN, FLOAT, DATE, STRING, TIME;
    }

    public UiDisplayCustRuleParam() {
    }

    public UiDisplayCustRuleParam(String key, String displayName, VariableDataType dataType) {
        this.key = key;
        this.displayName = displayName;
        this.dataType = dataType;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDataType(VariableDataType dataType) {
        this.dataType = dataType;
    }

    public VariableDataType getDataType() {
        return dataType;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

}
