/*
 * Defines a custom field shown on one screen. Its type and screen are stored as enum names, and it
 * carries input rules: a required flag, a dropdown flag, a default value, character bounds and a
 * display position. A Field cascades every operation to the FieldDropdown values allowed for it
 * and to the CustomLicFieldValue rows that point at it, so persisting or removing a Field persists
 * or removes them too.
 */
package com.ericsson.ejb;

import com.ericsson.enumeration.FieldType;
import com.ericsson.enumeration.ScreenName;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * User-defined (custom) field of a screen.
 */
@Entity
@Table(name = "CM_FIELD")
public class Field implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long idField;
    private String name;
    private FieldType type;
    private ScreenName screenName;
    private Boolean required;
    private Boolean dropdown;
    private String defaultValue;
    private Integer minChars;
    private Integer maxChars;
    private Integer fieldOrder;
    /**
     * Both sets start empty rather than null, so a caller can add to them on a new Field without
     * first creating a collection.
     */
    private Set<FieldDropdown> fieldDropdowns = new HashSet<FieldDropdown>(0);
    private Set<CustomLicFieldValue> customLicFieldValues = new HashSet<CustomLicFieldValue>(0);

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID_FIELD", unique = true, nullable = false)
    public Long getIdField() {
        return this.idField;
    }

    public void setIdField(final Long idField) {
        this.idField = idField;
    }

    @Column(name = "NAME", length = 255)
    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * STRING stores the constant's name in a 50-character column. Renaming a FieldType or
     * ScreenName constant makes existing rows fail to load, while reordering the constants has no
     * effect.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "TYPE", length = 50)
    public FieldType getType() {
        return this.type;
    }

    public void setType(final FieldType type) {
        this.type = type;
    }

    @Enumerated(EnumType.STRING)
    @Column(name = "SCREEN_NAME", length = 50)
    public ScreenName getScreenName() {
        return this.screenName;
    }

    public void setScreenName(final ScreenName screenName) {
        this.screenName = screenName;
    }

    /**
     * required and dropdown are Boolean wrappers, so a null column reads as null rather than
     * false, and auto-unboxing that null throws NullPointerException.
     */
    @Column(name = "REQUIRED")
    public Boolean getRequired() {
        return this.required;
    }

    public void setRequired(final Boolean required) {
        this.required = required;
    }

    @Column(name = "DROPDOWN")
    public Boolean getDropdown() {
        return this.dropdown;
    }

    public void setDropdown(final Boolean dropdown) {
        this.dropdown = dropdown;
    }

    @Column(name = "DEFAULT_VALUE", length = 50)
    public String getDefaultValue() {
        return this.defaultValue;
    }

    public void setDefaultValue(final String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * minChars and maxChars are stored exactly as given, null included; this class never compares
     * the two or checks their sign.
     */
    @Column(name = "MIN_CHARS")
    public Integer getMinChars() {
        return this.minChars;
    }

    public void setMinChars(final Integer minChars) {
        this.minChars = minChars;
    }

    @Column(name = "MAX_CHARS")
    public Integer getMaxChars() {
        return this.maxChars;
    }

    public void setMaxChars(final Integer maxChars) {
        this.maxChars = maxChars;
    }

    @Column(name = "FIELD_ORDER")
    public Integer getFieldOrder() {
        return this.fieldOrder;
    }

    public void setFieldOrder(final Integer fieldOrder) {
        this.fieldOrder = fieldOrder;
    }

    /**
     * This is the inverse side. FieldDropdown.field holds ID_FIELD, so a new value needs
     * setField(this) as well as being added here, or its foreign key stays empty. Once it is
     * linked, CascadeType.ALL saves it along with this Field.
     */
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "field", cascade = CascadeType.ALL)
    public Set<FieldDropdown> getFieldDropdowns() {
        return this.fieldDropdowns;
    }

    public void setFieldDropdowns(final Set<FieldDropdown> fieldDropdowns) {
        this.fieldDropdowns = fieldDropdowns;
    }

    /**
     * This is also an inverse side, keyed by the field property of CustomLicFieldValue. Removing
     * the Field cascades removal to every value reached through this set.
     */
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "field", cascade = CascadeType.ALL)
    public Set<CustomLicFieldValue> getCustomLicFieldValues() {
        return this.customLicFieldValues;
    }

    public void setCustomLicFieldValues(final Set<CustomLicFieldValue> customLicFieldValues) {
        this.customLicFieldValues = customLicFieldValues;
    }
}
