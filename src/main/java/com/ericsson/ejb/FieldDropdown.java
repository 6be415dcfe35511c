/*
 * Stores one allowed value for a dropdown custom field. It is the owning side of
 * Field.getFieldDropdowns(), linked through the ID_FIELD column.
 */
package com.ericsson.ejb;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Value of a dropdown custom field.
 */
@Entity
@Table(name = "CM_FIELD_DROPDOWN")
public class FieldDropdown implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long idFieldDropdown;
    private Field field;
    private String value;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID_FIELD_DROPDOWN", unique = true, nullable = false)
    public Long getIdFieldDropdown() {
        return this.idFieldDropdown;
    }

    public void setIdFieldDropdown(final Long idFieldDropdown) {
        this.idFieldDropdown = idFieldDropdown;
    }

    /**
     * Setting this writes ID_FIELD. The Field is fetched lazily, so reading it after the
     * persistence context has closed may fail.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_FIELD")
    public Field getField() {
        return this.field;
    }

    public void setField(final Field field) {
        this.field = field;
    }

    /**
     * The 50-character limit matches Field.defaultValue, so any value from this list fits the
     * default column.
     */
    @Column(name = "VALUE", length = 50)
    public String getValue() {
        return this.value;
    }

    public void setValue(final String value) {
        this.value = value;
    }
}
