/*
 * Maps CM_REVENUE_PRICING, one revenue-share or tiered-pricing line that hangs from a
 * LicenseDetails row and carries a currency, a validity period and three amounts. Both
 * associations are lazy, and the mapping marks none of these columns as required.
 */
package com.ericsson.ejb;

import com.ericsson.enumeration.RevenuePricingType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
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
 * Revenue-share (RS) or tiered-pricing (TP) line of a licence detail.
 */
@Entity
@Table(name = "CM_REVENUE_PRICING")
public class RevenuePricing implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long idRevenuePricing;
    private LicenseDetails licenseDetails;
    private Currency currency;
    private RevenuePricingType type;
    private Date fromDt;
    private Date toDt;
    private BigDecimal price;
    private BigDecimal penalty;
    private BigDecimal threshold;

    /**
     * Generated by the database on insert; null on a line that has not yet been persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID_REVENUE_PRICING", unique = true, nullable = false)
    public Long getIdRevenuePricing() {
        return this.idRevenuePricing;
    }

    public void setIdRevenuePricing(final Long idRevenuePricing) {
        this.idRevenuePricing = idRevenuePricing;
    }

    /**
     * The ID_LICENSEDETAILS foreign key lives on this side, so setting this property is what links
     * the line to its licence detail.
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
     * Lazy: the Currency row is fetched on first read, which needs an open persistence context.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_CURRENCY")
    public Currency getCurrency() {
        return this.currency;
    }

    public void setCurrency(final Currency currency) {
        this.currency = currency;
    }

    /**
     * Stored as the constant's name, "RS" or "TP", not as its ordinal, so reordering
     * RevenuePricingType does no harm, while renaming a constant would no longer match rows
     * already stored.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "TYPE", length = 50)
    public RevenuePricingType getType() {
        return this.type;
    }

    public void setType(final RevenuePricingType type) {
        this.type = type;
    }

    /**
     * TIMESTAMP keeps the time of day as well as the date, for both ends of the period.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "FROM_DT")
    public Date getFromDt() {
        return this.fromDt;
    }

    public void setFromDt(final Date fromDt) {
        this.fromDt = fromDt;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "TO_DT")
    public Date getToDt() {
        return this.toDt;
    }

    public void setToDt(final Date toDt) {
        this.toDt = toDt;
    }

    /**
     * No precision or scale is given, so the size of the decimal column comes from the schema or
     * the provider's default; BigDecimal keeps amounts exact.
     */
    @Column(name = "PRICE")
    public BigDecimal getPrice() {
        return this.price;
    }

    public void setPrice(final BigDecimal price) {
        this.price = price;
    }

    @Column(name = "PENALTY")
    public BigDecimal getPenalty() {
        return this.penalty;
    }

    public void setPenalty(final BigDecimal penalty) {
        this.penalty = penalty;
    }

    @Column(name = "THRESHOLD")
    public BigDecimal getThreshold() {
        return this.threshold;
    }

    public void setThreshold(final BigDecimal threshold) {
        this.threshold = threshold;
    }
}
