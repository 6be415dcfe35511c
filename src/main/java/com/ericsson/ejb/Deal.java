/*
 * Maps a row of CM_DEAL, the level below Contract. Each deal belongs to one contract and carries
 * licenses, contacts, documents and custom field values. Every child set cascades all operations,
 * so a persist or remove of a deal reaches its licenses and goes further down through whatever
 * License cascades. Licenses, contacts and documents own the ID_DEAL key and must have setDeal
 * called; custom field values are linked from this side.
 */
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
 * Deal of a contract.
 */
@Entity
@Table(name = "CM_DEAL")
public class Deal implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long idDeal;
    private String name;
    private String externalId;
    private Date creationDate;
    private Date effectiveDate;
    private Date expiryDate;
    private Boolean active;
    /**
     * Stored as a bare number that this class gives no unit, and null leaves the column empty.
     */
    private Long licenseExpiryReminder;
    private DealType dealType;
    private Contract contract;
    /**
     * The sets start empty, so a new deal can take children without null checks. A setter replaces
     * the set object as given.
     */
    private Set<License> licenses = new HashSet<License>(0);
    private Set<DealContacts> dealContacts = new HashSet<DealContacts>(0);
    private Set<DealDocuments> dealDocuments = new HashSet<DealDocuments>(0);
    private Set<CustomLicFieldValue> dealCustomLicFieldValues = new HashSet<CustomLicFieldValue>(0);

    /**
     * IDENTITY makes the database pick the id at insert time, so a new deal has a null id until
     * persist runs the insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID_DEAL", unique = true, nullable = false)
    public Long getIdDeal() {
        return this.idDeal;
    }

    public void setIdDeal(final Long idDeal) {
        this.idDeal = idDeal;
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
     * TIMESTAMP keeps the time of day, so comparisons between these dates see hours and minutes,
     * not just the day.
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

    @Column(name = "LICENSE_EXPIRY_REMINDER")
    public Long getLicenseExpiryReminder() {
        return this.licenseExpiryReminder;
    }

    public void setLicenseExpiryReminder(final Long licenseExpiryReminder) {
        this.licenseExpiryReminder = licenseExpiryReminder;
    }

    /**
     * This lazy many-to-one means a loaded deal holds a proxy for its type, which is fetched on
     * first access while the session is open.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_DEAL_TYPE")
    public DealType getDealType() {
        return this.dealType;
    }

    public void setDealType(final DealType dealType) {
        this.dealType = dealType;
    }

    /**
     * This is the owning side of Contract.deals, so setting it is what writes ID_CONTRACT. The
     * contract's in-memory set does not change unless the caller also adds the deal there.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_CONTRACT")
    public Contract getContract() {
        return this.contract;
    }

    public void setContract(final Contract contract) {
        this.contract = contract;
    }

    /**
     * License.deal owns the key, so a license added here without its deal set is still cascaded
     * into the database but is stored with no ID_DEAL.
     */
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "deal", cascade = CascadeType.ALL)
    public Set<License> getLicenses() {
        return this.licenses;
    }

    public void setLicenses(final Set<License> licenses) {
        this.licenses = licenses;
    }

    @OneToMany(fetch = FetchType.LAZY, mappedBy = "deal", cascade = CascadeType.ALL)
    public Set<DealContacts> getDealContacts() {
        return this.dealContacts;
    }

    public void setDealContacts(final Set<DealContacts> dealContacts) {
        this.dealContacts = dealContacts;
    }

    @OneToMany(fetch = FetchType.LAZY, mappedBy = "deal", cascade = CascadeType.ALL)
    public Set<DealDocuments> getDealDocuments() {
        return this.dealDocuments;
    }

    public void setDealDocuments(final Set<DealDocuments> dealDocuments) {
        this.dealDocuments = dealDocuments;
    }

    /**
     * This one-to-many is unidirectional: the custom field value table carries ID_DEAL, and
     * Hibernate fills it from this set rather than from a field on the value.
     */
    @OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    @JoinColumn(name = "ID_DEAL")
    public Set<CustomLicFieldValue> getDealCustomLicFieldValues() {
        return this.dealCustomLicFieldValues;
    }

    public void setDealCustomLicFieldValues(final Set<CustomLicFieldValue> dealCustomLicFieldValues) {
        this.dealCustomLicFieldValues = dealCustomLicFieldValues;
    }
}
