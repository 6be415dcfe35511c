/*
 * Maps a CM_LICENSE row: text attributes, three timestamps, two flags, lazy links to its type and
 * deal, and four child collections. Every collection cascades all operations, so persisting,
 * merging or removing a License carries through to its details, documents, assets and custom field
 * values. Three of the collections are inverse sides owned by each child's license property. The
 * custom values are joined instead by an ID_LICENSE column that this entity controls.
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
 * Licence of a deal: the rights on the titles bound to it.
 */
@Entity
@Table(name = "CM_LICENSE")
public class License implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long idLicense;
    private String name;
    private String externalId;
    private String contentProvider;
    private String notes;
    private Date creationDate;
    private Date effectiveDate;
    private Date expiryDate;
    private Boolean active;
    private Boolean allAssets;
    private LicenseType licenseType;
    private Deal deal;
    private Set<LicenseDetails> licenseDetails = new HashSet<LicenseDetails>(0);
    private Set<LicenseDocuments> licenseDocuments = new HashSet<LicenseDocuments>(0);
    private Set<SmAssets> smAssets = new HashSet<SmAssets>(0);
    private Set<CustomLicFieldValue> licenseCustomLicFieldValues = new HashSet<CustomLicFieldValue>(0);

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID_LICENSE", unique = true, nullable = false)
    public Long getIdLicense() {
        return this.idLicense;
    }

    public void setIdLicense(final Long idLicense) {
        this.idLicense = idLicense;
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

    @Column(name = "CONTENT_PROVIDER", length = 255)
    public String getContentProvider() {
        return this.contentProvider;
    }

    public void setContentProvider(final String contentProvider) {
        this.contentProvider = contentProvider;
    }

    /**
     * Notes allow 2000 characters, while the other text columns here allow 255.
     */
    @Column(name = "NOTES", length = 2000)
    public String getNotes() {
        return this.notes;
    }

    public void setNotes(final String notes) {
        this.notes = notes;
    }

    /**
     * The creation, effective and expiry dates are independent timestamps; nothing in this class
     * keeps them in order, for example effective before expiry.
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

    /**
     * active and allAssets are nullable wrappers, so a row with no value reads as null rather than
     * false.
     */
    @Column(name = "ACTIVE")
    public Boolean getActive() {
        return this.active;
    }

    public void setActive(final Boolean active) {
        this.active = active;
    }

    @Column(name = "ALL_ASSETS")
    public Boolean getAllAssets() {
        return this.allAssets;
    }

    public void setAllAssets(final Boolean allAssets) {
        this.allAssets = allAssets;
    }

    /**
     * Both lookups are lazy, and their foreign keys, ID_LICENSE_TYPE and ID_DEAL, live in this
     * table.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_LICENSE_TYPE")
    public LicenseType getLicenseType() {
        return this.licenseType;
    }

    public void setLicenseType(final LicenseType licenseType) {
        this.licenseType = licenseType;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_DEAL")
    public Deal getDeal() {
        return this.deal;
    }

    public void setDeal(final Deal deal) {
        this.deal = deal;
    }

    /**
     * This is the inverse side owned by LicenseDetails.license, so a new detail needs
     * setLicense(this) as well as being added here before ID_LICENSE is written on its row.
     */
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "license", cascade = CascadeType.ALL)
    public Set<LicenseDetails> getLicenseDetails() {
        return this.licenseDetails;
    }

    public void setLicenseDetails(final Set<LicenseDetails> licenseDetails) {
        this.licenseDetails = licenseDetails;
    }

    /**
     * Documents and assets follow the same rule: each child's own license property holds the key,
     * and this set only mirrors it.
     */
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "license", cascade = CascadeType.ALL)
    public Set<LicenseDocuments> getLicenseDocuments() {
        return this.licenseDocuments;
    }

    public void setLicenseDocuments(final Set<LicenseDocuments> licenseDocuments) {
        this.licenseDocuments = licenseDocuments;
    }

    @OneToMany(fetch = FetchType.LAZY, mappedBy = "license", cascade = CascadeType.ALL)
    public Set<SmAssets> getSmAssets() {
        return this.smAssets;
    }

    public void setSmAssets(final Set<SmAssets> smAssets) {
        this.smAssets = smAssets;
    }

    /**
     * There is no mappedBy here, so this side owns the link. The ID_LICENSE column sits in the
     * CustomLicFieldValue table and is written from membership in this set. LicenseDetails uses
     * the same pattern with ID_LICENSEDETAILS, so the one value table can hold values for either
     * level.
     */
    @OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    @JoinColumn(name = "ID_LICENSE")
    public Set<CustomLicFieldValue> getLicenseCustomLicFieldValues() {
        return this.licenseCustomLicFieldValues;
    }

    public void setLicenseCustomLicFieldValues(final Set<CustomLicFieldValue> licenseCustomLicFieldValues) {
        this.licenseCustomLicFieldValues = licenseCustomLicFieldValues;
    }
}
