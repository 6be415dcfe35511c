/*
 * A serializable bean holding a product code, a description and a creation date. It has only
 * getters and setters and does no checks, so any field, including the code, may be null.
 */
package com.sysavio.watchpoint.pmm.entities.metadataconfig;

import java.io.Serializable;
import java.util.Date;

/**
 * A product (by code) that titles may name (metadata configuration list).
 */
public class Product implements Serializable {
    private static final long serialVersionUID = 1L;

    private String productCode;
    private String description;
    /**
     * The Date is kept by reference, so the getter returns the same mutable instance the setter
     * received.
     */
    private Date createDate;

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
