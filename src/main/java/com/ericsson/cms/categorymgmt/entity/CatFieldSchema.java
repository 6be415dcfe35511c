/*
 * Maps CAT_FIELD_SCHEMA rows into a tree in which each field points to its parent through
 * PARENT_ID. The children and the choices of a field are both loaded eagerly, so loading a
 * top-level field pulls in its whole subtree with all choices. The manager reads only parentless
 * fields in id order. The service then walks the children recursively for fields of type Set.
 */
package com.ericsson.cms.categorymgmt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A field of the category metadata schema. A field of data type "Set" groups child fields; the
 * others (String, String Choice, Integer, Number Choice, Decimal, DateTimeZone, Image) hold values.
 * Flags are "T" or "F".
 */
@Entity
@Table(name = "CAT_FIELD_SCHEMA")
public class CatFieldSchema implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * There is no generation strategy, so ids are assigned, not produced by the database.
     */
    private Long id;
    private CatFieldSchema parent;
    private String name;
    private String dataType;
    private Long minOcc;
    private Long maxOcc;
    private Long minLen;
    private Long maxLen;
    private String requiredCreate;
    /**
     * The service counts a field as enabled only when this equals "T", so null or any other value
     * hides it. A hidden Set field hides its whole subtree as well.
     */
    private String isEnabled;
    private String isUnique;
    private String validationRegex;
    /**
     * Starts empty rather than null. With property access, the provider fills it through
     * setChildren when the field is loaded.
     */
    private Set<CatFieldSchema> children = new HashSet<CatFieldSchema>(0);
    private List<CatFieldDefault> catFieldDefaults = new ArrayList<CatFieldDefault>(0);

    @Id
    @Column(name = "ID", unique = true, nullable = false)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Null for a top-level field; the manager's query selects exactly those fields.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PARENT_ID")
    public CatFieldSchema getParent() {
        return parent;
    }

    public void setParent(CatFieldSchema parent) {
        this.parent = parent;
    }

    @Column(name = "NAME", nullable = false)
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The service compares this with "Set" using exact, case-sensitive equals, so only that text
     * makes a field a group of child fields.
     */
    @Column(name = "DATA_TYPE", nullable = false, length = 50)
    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    @Column(name = "MIN_OCC")
    public Long getMinOcc() {
        return minOcc;
    }

    public void setMinOcc(Long minOcc) {
        this.minOcc = minOcc;
    }

    @Column(name = "MAX_OCC")
    public Long getMaxOcc() {
        return maxOcc;
    }

    public void setMaxOcc(Long maxOcc) {
        this.maxOcc = maxOcc;
    }

    @Column(name = "MIN_LEN")
    public Long getMinLen() {
        return minLen;
    }

    public void setMinLen(Long minLen) {
        this.minLen = minLen;
    }

    @Column(name = "MAX_LEN")
    public Long getMaxLen() {
        return maxLen;
    }

    public void setMaxLen(Long maxLen) {
        this.maxLen = maxLen;
    }

    @Column(name = "REQUIRED_CREATE", length = 1)
    public String getRequiredCreate() {
        return requiredCreate;
    }

    public void setRequiredCreate(String requiredCreate) {
        this.requiredCreate = requiredCreate;
    }

    @Column(name = "IS_ENABLED", length = 1)
    public String getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(String isEnabled) {
        this.isEnabled = isEnabled;
    }

    @Column(name = "IS_UNIQUE", length = 1)
    public String getIsUnique() {
        return isUnique;
    }

    public void setIsUnique(String isUnique) {
        this.isUnique = isUnique;
    }

    @Column(name = "VALIDATION_REGEX", length = 1000)
    public String getValidationRegex() {
        return validationRegex;
    }

    public void setValidationRegex(String validationRegex) {
        this.validationRegex = validationRegex;
    }

    /**
     * The inverse side, mapped by parent, so a child's parent property decides where it belongs
     * and adding to this set alone writes nothing. As a Set with no declared order, it does not
     * fix the order in which the service lists child fields.
     */
    @OneToMany(fetch = FetchType.EAGER, mappedBy = "parent")
    public Set<CatFieldSchema> getChildren() {
        return children;
    }

    public void setChildren(Set<CatFieldSchema> children) {
        this.children = children;
    }

    /**
     * Also an inverse side, mapped by catFieldSchema, so the CatFieldDefault rows own FIELD_ID. No
     * order is declared, so the list order is not fixed by this mapping.
     */
    @OneToMany(fetch = FetchType.EAGER, mappedBy = "catFieldSchema")
    public List<CatFieldDefault> getCatFieldDefaults() {
        return catFieldDefaults;
    }

    public void setCatFieldDefaults(List<CatFieldDefault> catFieldDefaults) {
        this.catFieldDefaults = catFieldDefaults;
    }
}
