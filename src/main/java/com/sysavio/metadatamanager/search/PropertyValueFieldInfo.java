/*
 * Matches a plain asset property against a value. The stored name becomes the compared column, and
 * the property argument names the field entity. Unlike the metadata criteria, it adds no xpath
 * test and no asset-type criterion. It also passes no join flag when adding the field to the asset
 * entity.
 */
package com.sysavio.metadatamanager.search;

import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.driver.search.SearchOperator;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;

/**
 * Field info for using on simple non-metadata properties
 *
 */
public class PropertyValueFieldInfo extends FieldInfo {
    private String name;
    private String value;
    SearchOperator operator;

    public PropertyValueFieldInfo(String property, String value, SearchOperator operator) {
        this.name = property;
        this.value = value;
        this.operator = operator;
    }
    

    @Override
    public void createEntity(String property, Entity assetEntity) {
        Entity field = new Entity("field", property, "f");
        // The comparison is always typed as STRING, whatever the property.
        field.addParameter(new ValueParameter(this.name, SearchType.STRING, this.value, this.operator));
        assetEntity.addParameter(field);
    }

    public String getProperty() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }



}
