/*
 * JPA mapping of the ID and PATH columns of CAT_CATEGORY_VIEW. The id has no generation strategy,
 * so it is taken as stored in the view rather than assigned on insert.
 */
package com.ericsson.cms.categorymgmt.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Read-only view of the categories with their full paths (CAT_CATEGORY_VIEW).
 */
@Entity
@Table(name = "CAT_CATEGORY_VIEW")
public class CatCategoryView implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String path;

    @Id
    @Column(name = "ID")
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Column(name = "PATH")
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
