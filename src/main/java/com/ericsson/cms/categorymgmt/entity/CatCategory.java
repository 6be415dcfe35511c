package com.ericsson.cms.categorymgmt.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * A node of the category tree. The root has id 0; a category's path is the names from below the
 * root down to it, joined by "/". Categories sort by name (the manager keeps children in sorted
 * sets).
 */
@Entity
@Table(name = "CAT_CATEGORY")
public class CatCategory implements Serializable, Comparable<CatCategory> {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private Long parentId;
    private CatCategory parent;
    private Set<CatCategory> children;
    private Long internalVersion;
    private Long associatedCategoryPackage;
    private Set<CatCategoryMetadata> catCategoryMetadata = new HashSet<CatCategoryMetadata>(0);

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID", unique = true, nullable = false)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Column(name = "NAME", nullable = false, length = 1024)
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The parent's id, as stored; written through the parent relation. */
    @Column(name = "PARENT_ID", insertable = false, updatable = false)
    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PARENT_ID")
    public CatCategory getParent() {
        return parent;
    }

    public void setParent(CatCategory parent) {
        this.parent = parent;
        this.parentId = parent == null ? null : parent.getId();
    }

    @OneToMany(fetch = FetchType.LAZY, mappedBy = "parent", cascade = CascadeType.ALL)
    public Set<CatCategory> getChildren() {
        return children;
    }

    public void setChildren(Set<CatCategory> children) {
        this.children = children;
    }

    @Column(name = "INTERNAL_VERSION")
    public Long getInternalVersion() {
        return internalVersion;
    }

    public void setInternalVersion(Long internalVersion) {
        this.internalVersion = internalVersion;
    }

    /** Id of the title (category package) bound to this category, or null. */
    @Column(name = "ASSOCIATED_CATEGORY_PACKAGE")
    public Long getAssociatedCategoryPackage() {
        return associatedCategoryPackage;
    }

    public void setAssociatedCategoryPackage(Long associatedCategoryPackage) {
        this.associatedCategoryPackage = associatedCategoryPackage;
    }

    @OneToMany(fetch = FetchType.EAGER, mappedBy = "catCategory", cascade = CascadeType.ALL, orphanRemoval = true)
    public Set<CatCategoryMetadata> getCatCategoryMetadata() {
        return catCategoryMetadata;
    }

    public void setCatCategoryMetadata(Set<CatCategoryMetadata> catCategoryMetadata) {
        this.catCategoryMetadata = catCategoryMetadata;
    }

    /**
     * @return the names from below the root down to this category joined by "/"; the root's path
     *         is empty
     */
    @Transient
    public String getPath() {
        if (parent == null || (id != null && id.longValue() == 0)) {
            return "";
        }
        String parentPath = parent.getPath();
        return parentPath.length() == 0 ? name : parentPath + "/" + name;
    }

    /**
     * By name, then by id, so that equal names of different categories both stay in a sorted set.
     */
    @Override
    public int compareTo(CatCategory other) {
        int result = compare(name, other.name);
        if (result == 0) {
            result = compare(id, other.id);
        }
        if (result == 0 && this != other && (id == null || other.id == null)) {
            result = Integer.compare(System.identityHashCode(this), System.identityHashCode(other));
        }
        return result;
    }

    private static <T extends Comparable<T>> int compare(T a, T b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }

    @Override
    public String toString() {
        return "CatCategory[id=" + id + ", name=" + name + ", parentId=" + parentId + "]";
    }
}
