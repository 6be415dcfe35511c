/*
 * Serializable GWT RPC bean for one override: the field it targets, given both as an XPath and as
 * a name, and a search value paired with a replacement value. It only stores what its setters are
 * given, all fields start null, and nothing here checks or applies the values.
 */
package com.sysavio.cms.portal.ui.title.client.msooverrides;

import com.google.gwt.user.client.rpc.IsSerializable;

public class UIMSOOverride implements IsSerializable {
    /**
     * A Long rather than a long, so it stays null until setOverrideId is called.
     */
    private Long overrideId;
    private String fieldXPath;
    private String fieldName;
    private String searchValue;
    private String replacementValue;

    public Long getOverrideId() {
        return overrideId;
    }

    public void setOverrideId(Long overrideId) {
        this.overrideId = overrideId;
    }

    public String getFieldXPath() {
        return fieldXPath;
    }

    public void setFieldXPath(String fieldXPath) {
        this.fieldXPath = fieldXPath;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getSearchValue() {
        return searchValue;
    }

    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
    }

    public String getReplacementValue() {
        return replacementValue;
    }

    public void setReplacementValue(String replacementValue) {
        this.replacementValue = replacementValue;
    }
}
