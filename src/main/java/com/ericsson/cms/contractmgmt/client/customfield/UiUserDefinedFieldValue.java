/*
 * Carries one stored value of a user defined field between client and server through GWT RPC, as
 * plain getters and setters over three fields.
 */
package com.ericsson.cms.contractmgmt.client.customfield;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Data transfer object class for a user defined field value.
 *
 */
public class UiUserDefinedFieldValue implements IsSerializable {

    private Long id;
    
    /**
     * Id of the field definition this value belongs to, kept apart from id, which identifies this
     * value itself.
     */
    private Long idUserDefinedField;
    
    private String value;
    
    /**
     * GWT RPC needs a no-argument constructor to rebuild the object when it is deserialized.
     */
    public UiUserDefinedFieldValue() {
        
    }
    
    public UiUserDefinedFieldValue(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getIdUserDefinedField() {
        return this.idUserDefinedField;
    }

    public void setIdUserDefinedField(Long idUserDefinedField) {
        this.idUserDefinedField = idUserDefinedField;
    }
    
    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
