package com.ericsson.ejb;

import java.io.Serializable;
import java.util.Date;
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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Contract of a copyright holder.
 */
@Entity
@Table(name = "CM_CONTRACT")
public class Contract implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long idContract;
    private String name;
    private String externalId;
    private Date creationDate;
    private Date effectiveDate;
    private Date expiryDate;
    private Boolean active;
    /**
     * Stored as a bare number that this class gives no unit, and null leaves the column empty.
     */
    private Long dealExpiryReminder;
    private ContractType contractType;
    private CopyrightHolder copyrightHolder;
    /**
     * Each collection starts as an empty set, so children can be added to a new contract without a
     * null check. A setter replaces the whole set object with whatever it is given.
     */
    private Set<Deal> deals = new HashSet<Deal>(0);
    private Set<ContractContacts> contractContacts = new HashSet<ContractContacts>(0);
    private Set<ContractDocuments> contractDocuments = new HashSet<ContractDocuments>(0);
    private Set<CustomLicFieldValue> contractCustomLicFieldValues = new HashSet<CustomLicFieldValue>(0);

    /**
     * IDENTITY makes the database assign the id when the row is inserted, so a new contract's id
     * stays null until persist has run that insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID_CONTRACT", unique = true, nullable = false)
    public Long getIdContract() {
        return this.idContract;
    }

    public void setIdContract(final Long idContract) {
        this.idContract = idContract;
    }

    @Column(name = "NAME", length = 255)
    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Column(name = "EXTERNAL_ID", length = 255)
    public String getExternalId() {
        return this.externalId;
    }

    public void setExternalId(final String externalId) {
        this.externalId = externalId;
    }

    /**
     * TIMESTAMP keeps the time of day as well as the date, so comparisons between these values see
     * hours and minutes.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "CREATION_DATE")
    public Date getCreationDate() {
        return this.creationDate;
    }

    public void setCreationDate(final Date creationDate) {
        this.creationDate = creationDate;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "EFFECTIVE_DATE")
    public Date getEffectiveDate() {
        return this.effectiveDate;
    }

    public void setEffectiveDate(final Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "EXPIRY_DATE")
    public Date getExpiryDate() {
        return this.expiryDate;
    }

    public void setExpiryDate(final Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    @Column(name = "ACTIVE")
    public Boolean getActive() {
        return this.active;
    }

    public void setActive(final Boolean active) {
        this.active = active;
    }

    @Column(name = "DEAL_EXPIRY_REMINDER")
    public Long getDealExpiryReminder() {
        return this.dealExpiryReminder;
    }

    public void setDealExpiryReminder(final Long dealExpiryReminder) {
        this.dealExpiryReminder = dealExpiryReminder;
    }

    /**
     * A lazy many-to-one gives back a proxy whose fields are fetched on first use, and that fetch
     * needs the Hibernate session to still be open.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_CONTRACT_TYPE")
    public ContractType getContractType() {
        return this.contractType;
    }

    public void setContractType(final ContractType contractType) {
        this.contractType = contractType;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_COPYRIGHTHOLDER")
    public CopyrightHolder getCopyrightHolder() {
        return this.copyrightHolder;
    }

    public void setCopyrightHolder(final CopyrightHolder copyrightHolder) {
        this.copyrightHolder = copyrightHolder;
    }

    /**
     * mappedBy makes Deal.contract the owning side. A deal added only to this set is still
     * persisted by the cascade, but ID_CONTRACT is written from the deal's own contract field.
     */
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "contract", cascade = CascadeType.ALL)
    public Set<Deal> getDeals() {
        return this.deals;
    }

    public void setDeals(final Set<Deal> deals) {
        this.deals = deals;
    }

    @OneToMany(fetch = FetchType.LAZY, mappedBy = "contract", cascade = CascadeType.ALL)
    public Set<ContractContacts> getContractContacts() {
        return this.contractContacts;
    }

    public void setContractContacts(final Set<ContractContacts> contractContacts) {
        this.contractContacts = contractContacts;
    }

    @OneToMany(fetch = FetchType.LAZY, mappedBy = "contract", cascade = CascadeType.ALL)
    public Set<ContractDocuments> getContractDocuments() {
        return this.contractDocuments;
    }

    public void setContractDocuments(final Set<ContractDocuments> contractDocuments) {
        this.contractDocuments = contractDocuments;
    }

    /**
     * There is no mappedBy here, so this side owns the link, and Hibernate writes ID_CONTRACT on
     * the custom field value rows from this set when it flushes.
     */
    @OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    @JoinColumn(name = "ID_CONTRACT")
    public Set<CustomLicFieldValue> getContractCustomLicFieldValues() {
        return this.contractCustomLicFieldValues;
    }

    public void setContractCustomLicFieldValues(final Set<CustomLicFieldValue> contractCustomLicFieldValues) {
        this.contractCustomLicFieldValues = contractCustomLicFieldValues;
    }
}
