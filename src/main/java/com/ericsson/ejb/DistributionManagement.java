/*
 * Maps one row of CM_DISTRIBUTION_MANAGEMENT. The row holds a cost, three timestamps and a
 * metadata format string, plus four lazy many-to-one links. The link to LicenseDetails is the
 * owning side of LicenseDetails.getDistributionManagements(). The mapping annotations sit on the
 * getters, so the persistence provider reads and writes state through these getter and setter
 * pairs rather than through the fields. Renaming a getter therefore renames the mapped property.
 */
package com.ericsson.ejb;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Delivery terms of a licence detail.
 */
@Entity
@Table(name = "CM_DISTRIBUTION_MANAGEMENT")
public class DistributionManagement implements Serializable {

    /**
     * The version is fixed, so a serialized instance can still be read by a recompiled class as
     * long as this value stays 1L.
     */
    private static final long serialVersionUID = 1L;

    private Long idDistributionManagement;
    private LicenseDetails licenseDetails;
    private BigDecimal deliveryCost;
    private Date deliveryDate;
    private Date dueDate;
    private Date returnDate;
    private String metadataFormat;
    private DeliveryMethod deliveryMethod;
    private Media media;
    private Ownership ownership;

    /**
     * With IDENTITY the database assigns the key on insert, so a new instance carries null here
     * until it has been persisted and flushed.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID_DISTRIBUTION_MANAGEMENT", unique = true, nullable = false)
    public Long getIdDistributionManagement() {
        return this.idDistributionManagement;
    }

    public void setIdDistributionManagement(final Long idDistributionManagement) {
        this.idDistributionManagement = idDistributionManagement;
    }

    /**
     * This side holds the ID_LICENSEDETAILS foreign key, and calling this setter is what links the
     * row to a detail. Adding the object to the detail's set without calling the setter leaves the
     * column empty. The detail loads on first access, which needs an open persistence context.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_LICENSEDETAILS")
    public LicenseDetails getLicenseDetails() {
        return this.licenseDetails;
    }

    public void setLicenseDetails(final LicenseDetails licenseDetails) {
        this.licenseDetails = licenseDetails;
    }

    /**
     * No precision or scale is declared, so the size of the numeric column comes from the schema
     * or the provider's defaults.
     */
    @Column(name = "DELIVERY_COST")
    public BigDecimal getDeliveryCost() {
        return this.deliveryCost;
    }

    public void setDeliveryCost(final BigDecimal deliveryCost) {
        this.deliveryCost = deliveryCost;
    }

    /**
     * TIMESTAMP keeps the time of day as well as the date, and the due and return dates below are
     * mapped the same way.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DELIVERY_DATE")
    public Date getDeliveryDate() {
        return this.deliveryDate;
    }

    public void setDeliveryDate(final Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DUE_DATE")
    public Date getDueDate() {
        return this.dueDate;
    }

    public void setDueDate(final Date dueDate) {
        this.dueDate = dueDate;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "RETURN_DATE")
    public Date getReturnDate() {
        return this.returnDate;
    }

    public void setReturnDate(final Date returnDate) {
        this.returnDate = returnDate;
    }

    @Column(name = "METADATA_FORMAT", length = 255)
    public String getMetadataFormat() {
        return this.metadataFormat;
    }

    public void setMetadataFormat(final String metadataFormat) {
        this.metadataFormat = metadataFormat;
    }

    /**
     * Delivery method, media and ownership are lazy lookups, each joined on its own ID column.
     * None of these join columns is marked non-nullable, so any of them may be null.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_DELIVERY_METHOD")
    public DeliveryMethod getDeliveryMethod() {
        return this.deliveryMethod;
    }

    public void setDeliveryMethod(final DeliveryMethod deliveryMethod) {
        this.deliveryMethod = deliveryMethod;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_MEDIA")
    public Media getMedia() {
        return this.media;
    }

    public void setMedia(final Media media) {
        this.media = media;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_OWNERSHIP")
    public Ownership getOwnership() {
        return this.ownership;
    }

    public void setOwnership(final Ownership ownership) {
        this.ownership = ownership;
    }
}
