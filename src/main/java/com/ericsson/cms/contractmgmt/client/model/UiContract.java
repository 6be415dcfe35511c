package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A contract of a copyright holder.
 */
public class UiContract implements IsSerializable {

    private Long key;
    private String name;
    private String externalId;
    private Long copyrightHolderId;
    private String copyrightHolderName;
    private Long contractTypeId;
    private Date creationDate;
    private Date effectiveDate;
    private Date expiryDate;
    /**
     * This is a Long with no unit or range checked here.
     */
    private Long dealExpiryReminder;
    /**
     * This starts as an empty HashMap from Long keys to String values. The getter returns this
     * same map, so a caller's puts change the contract, and setCustomFieldValues(null) would make
     * later getter calls return null.
     */
    private Map<Long, String> customFieldValues = new HashMap<Long, String>();

    public UiContract() {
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

    public Long getCopyrightHolderId() {
        return copyrightHolderId;
    }

    public void setCopyrightHolderId(Long copyrightHolderId) {
        this.copyrightHolderId = copyrightHolderId;
    }

    public String getCopyrightHolderName() {
        return copyrightHolderName;
    }

    public void setCopyrightHolderName(String copyrightHolderName) {
        this.copyrightHolderName = copyrightHolderName;
    }

    public Long getContractTypeId() {
        return contractTypeId;
    }

    public void setContractTypeId(Long contractTypeId) {
        this.contractTypeId = contractTypeId;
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

    public Long getDealExpiryReminder() {
        return dealExpiryReminder;
    }

    public void setDealExpiryReminder(Long dealExpiryReminder) {
        this.dealExpiryReminder = dealExpiryReminder;
    }

    public Map<Long, String> getCustomFieldValues() {
        return customFieldValues;
    }

    public void setCustomFieldValues(Map<Long, String> customFieldValues) {
        this.customFieldValues = customFieldValues;
    }
}
