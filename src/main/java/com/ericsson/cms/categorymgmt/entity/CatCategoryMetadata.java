/*
 * Maps one CAT_CATEGORY_METADATA row through property accessors. The row points to its category
 * through the lazy CATEGORY_ID relation and to its schema field only through a bare FIELD_ID
 * number, not a relation. Its natural ordering lets the service keep a category's rows in a
 * TreeSet, sorted by field and occurrence.
 */
package com.ericsson.cms.categorymgmt.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One value of one schema field of a category; a field that occurs several times has one row per
 * occurrence (occNum from 1). Values sort by field id, then occurrence.
 */
@Entity
@Table(name = "CAT_CATEGORY_METADATA")
public class CatCategoryMetadata implements Serializable, Comparable<CatCategoryMetadata> {

    private static final long serialVersionUID = 1L;

    /**
     * Filled by the database's identity column when the row is inserted, so it is null on a new
     * object.
     */
    private Long id;
    private CatCategory catCategory;
    private Long fieldId;
    private Long occNum;
    private String stringValue;
    private BigDecimal numberValue;
    private Date dateValue;
    private String imageValue;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID", unique = true, nullable = false)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Owning side of the relation that CatCategory maps by catCategory. It is lazy, so the
     * category is loaded only on first access.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "CATEGORY_ID", nullable = false)
    public CatCategory getCatCategory() {
        return catCategory;
    }

    public void setCatCategory(CatCategory catCategory) {
        this.catCategory = catCategory;
    }

    /** Id of the CatFieldSchema this value belongs to. */
    @Column(name = "FIELD_ID", nullable = false)
    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    /**
     * The service numbers the rows of each field from 1 by counting the rows it has already built
     * for that field id.
     */
    @Column(name = "OCC_NUM")
    public Long getOccNum() {
        return occNum;
    }

    public void setOccNum(Long occNum) {
        this.occNum = occNum;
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
     * Two rows with the same field id and occurrence compare as 0, so a TreeSet keeps only the
     * first of them. For example, two rows with field 5 and occurrence 1 become one. Unlike
     * CatCategory, the row id is never used to break the tie.
     */
    @Override
    public int compareTo(CatCategoryMetadata other) {
        int result = compare(fieldId, other.fieldId);
        if (result == 0) {
            result = compare(occNum, other.occNum);
        }
        return result;
    }

    /**
     * A null value equals another null and sorts before any number. For example, compare(null, 3L)
     * is -1 and compare(3L, null) is 1.
     */
    private static int compare(Long a, Long b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }
}
