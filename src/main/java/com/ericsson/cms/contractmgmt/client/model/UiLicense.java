/*
 * Transfers one licence over GWT RPC: its identity, deal link, type, provider, notes, active flag,
 * three dates, asset ids and custom field values. It holds data only; getters return the stored
 * references and setters replace them without copying.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A licence of a deal.
 */
public class UiLicense implements IsSerializable {

    private Long key;
    private String name;
    private String externalId;
    private Long dealId;
    private String dealName;
    private Long licenseTypeId;
    private String contentProvider;
    private String notes;
    /**
     * Boxed, so it can be null; unboxing the result of isActive in a condition throws
     * NullPointerException when the flag was never set.
     */
    private Boolean active;
    /**
     * Each of the three dates is independent and may be null.
     */
    private Date creationDate;
    private Date effectiveDate;
    private Date expiryDate;
    /**
     * Starts as an empty list, so a new licence reports no assets rather than null; getAssetIds
     * returns this same list, so adding to it changes the licence.
     */
    private List<Long> assetIds = new ArrayList<Long>();
    /**
     * Starts as an empty map; each Long key maps to at most one string, and a second put for the
     * same key replaces the first.
     */
    private Map<Long, String> customFieldValues = new HashMap<Long, String>();

    public UiLicense() {
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public Long getDealId() {
        return dealId;
    }

    public void setDealId(Long dealId) {
        this.dealId = dealId;
    }

    public String getDealName() {
        return dealName;
    }

    public void setDealName(String dealName) {
        this.dealName = dealName;
    }

    public Long getLicenseTypeId() {
        return licenseTypeId;
    }

    public void setLicenseTypeId(Long licenseTypeId) {
        this.licenseTypeId = licenseTypeId;
    }

    public String getContentProvider() {
        return contentProvider;
    }

    public void setContentProvider(String contentProvider) {
        this.contentProvider = contentProvider;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Boolean isActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public List<Long> getAssetIds() {
        return assetIds;
    }

    /**
     * Stores the given list itself; passing null makes getAssetIds return null.
     */
    public void setAssetIds(List<Long> assetIds) {
        this.assetIds = assetIds;
    }

    public Map<Long, String> getCustomFieldValues() {
        return customFieldValues;
    }

    public void setCustomFieldValues(Map<Long, String> customFieldValues) {
        this.customFieldValues = customFieldValues;
    }
}
