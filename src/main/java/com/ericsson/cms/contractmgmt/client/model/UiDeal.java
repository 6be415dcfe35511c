/*
 * Carries one deal over GWT RPC: its identity, the parent contract's id and name, the deal type
 * id, the creation, effective and expiry dates, a licence expiry reminder and custom field values.
 * The fields are independent; nothing here checks that the dates relate to each other or fall
 * within the parent contract's.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A deal of a contract.
 */
public class UiDeal implements IsSerializable {

    private Long key;
    private String name;
    private String externalId;
    private Long contractId;
    /**
     * contractName is held apart from contractId, and neither setter touches the other.
     */
    private String contractName;
    private Long dealTypeId;
    private Date creationDate;
    private Date effectiveDate;
    private Date expiryDate;
    /**
     * This is a nullable Long whose unit and range are not checked here.
     */
    private Long licenseExpiryReminder;
    /**
     * This is an empty HashMap from construction. The getter returns the live map, so a caller's
     * changes stick, and the setter replaces it wholesale, null included.
     */
    private Map<Long, String> customFieldValues = new HashMap<Long, String>();

    /**
     * GWT RPC needs this no-argument constructor to create the deal before filling its fields.
     */
    public UiDeal() {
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

    public Long getContractId() {
        return contractId;
    }

    public void setContractId(Long contractId) {
        this.contractId = contractId;
    }

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public Long getDealTypeId() {
        return dealTypeId;
    }

    public void setDealTypeId(Long dealTypeId) {
        this.dealTypeId = dealTypeId;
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

    public Long getLicenseExpiryReminder() {
        return licenseExpiryReminder;
    }

    public void setLicenseExpiryReminder(Long licenseExpiryReminder) {
        this.licenseExpiryReminder = licenseExpiryReminder;
    }

    public Map<Long, String> getCustomFieldValues() {
        return customFieldValues;
    }

    public void setCustomFieldValues(Map<Long, String> customFieldValues) {
        this.customFieldValues = customFieldValues;
    }
}
