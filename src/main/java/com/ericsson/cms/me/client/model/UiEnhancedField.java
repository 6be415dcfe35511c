package com.ericsson.cms.me.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * UiEnhancedField class is used for creating EnhancedField.
 * It holds an id and a field definition.
 *
 */
public class UiEnhancedField implements IsSerializable,
Comparable<UiEnhancedField> {

    /**
     * id plays no part in compareTo. Two fields with different ids and the same definition name
     * compare as 0.
     */
    private Long id;

    private UiFieldDefinition fieldDefinition;

    /**
     * getter method for id.
     * @return the id.
     */
    public Long getId() {
        return id;
    }

    /**
     * setter method for id .
     * @param id the new id is set.
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * getter method for fielddefinition.
     * @return fieldDefinition
     */
    public UiFieldDefinition getFieldDefinition() {
        return fieldDefinition;
    }
    /**
     * setter method for fielddefinition.
     * @param fieldDefinition new object id is set
     */
    public void setFieldDefinition(UiFieldDefinition fieldDefinition) {
        this.fieldDefinition = fieldDefinition;
    }

    @Override
    /**
     * This method compares the fieldDefinition name.
     * @return 0 if the names are equal or a field definition or name is missing;
     * otherwise the result of comparing this name with the argument's name.
     */
    public int compareTo(UiEnhancedField uiEnhancedField) {
        int returnValue = 0;
        // Ordering is by definition name only and is case-sensitive, as in String.compareTo, so
        // "Zeta" sorts before "alpha". A missing argument, definition or own name gives 0.
        if (uiEnhancedField != null
                && this.getFieldDefinition() != null
                && uiEnhancedField.getFieldDefinition() != null
                && this.getFieldDefinition().getName() != null
                && uiEnhancedField.getFieldDefinition().getName() != null) {
            returnValue = this.getFieldDefinition().getName().
                    compareTo(uiEnhancedField.getFieldDefinition().getName());
        }
        return returnValue;
    }
}
