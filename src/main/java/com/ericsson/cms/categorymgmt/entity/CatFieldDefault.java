/*
 * Maps a CAT_FIELD_DEFAULT row to its schema field through FIELD_ID. It has the same four value
 * columns as a category's metadata rows. CatFieldSchema loads its list of these eagerly through
 * the catFieldSchema property, so each loaded schema field arrives with its choices.
 */
package com.ericsson.cms.categorymgmt.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A choice of a schema field; the one whose isDefault is "T" is the field's default value.
 */
@Entity
@Table(name = "CAT_FIELD_DEFAULT")
public class CatFieldDefault implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * There is no generation strategy, so the id must be set before the row is persisted.
     */
    private Long id;
    private CatFieldSchema catFieldSchema;
    private String stringValue;
    private BigDecimal numberValue;
    private Date dateValue;
    private String imageValue;
    private String isDefault;

    @Id
    @Column(name = "ID", unique = true, nullable = false)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Owning side of the relation that CatFieldSchema.getCatFieldDefaults maps by this property,
     * so setting it here is what writes FIELD_ID. It is lazy, so the field is loaded on first
     * access.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "FIELD_ID", nullable = false)
    public CatFieldSchema getCatFieldSchema() {
        return catFieldSchema;
    }

    public void setCatFieldSchema(CatFieldSchema catFieldSchema) {
        this.catFieldSchema = catFieldSchema;
    }

    @Column(name = "STRING_VALUE", length = 4000)
    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    @Column(name = "NUMBER_VALUE")
    public BigDecimal getNumberValue() {
        return numberValue;
    }

    public void setNumberValue(BigDecimal numberValue) {
        this.numberValue = numberValue;
    }

    /**
     * Stored as a timestamp, so the time of day is kept along with the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATE_VALUE")
    public Date getDateValue() {
        return dateValue;
    }

    public void setDateValue(Date dateValue) {
        this.dateValue = dateValue;
    }

    @Column(name = "IMAGE_VALUE", length = 4000)
    public String getImageValue() {
        return imageValue;
    }

    public void setImageValue(String imageValue) {
        this.imageValue = imageValue;
    }

    /**
     * A nullable one-character column. Compare it to "T" with equals on the constant, as the
     * service does for other flags, so that a null value counts as false.
     */
    @Column(name = "IS_DEFAULT", length = 1)
    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }
}
